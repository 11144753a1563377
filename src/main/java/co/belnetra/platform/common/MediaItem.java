/*
 * Describes a playable item by URI, stream type and a list of known key systems. All three are
 * stored as given, and toString shows them.
 */
package co.belnetra.platform.common;

import java.util.ArrayList;

public class MediaItem {

public MediaItem(
        final String uri,
        final StreamType type,
        final ArrayList<KeySystemId> knownKeySystemIds) {
    this.uri = uri;
    this.type = type;
    // The ArrayList is kept and returned by reference, so adding a KeySystemId through the getter
    // changes this item. An empty or null list passes through unchecked.
    this.knownKeySystemIds = knownKeySystemIds;
}

    final String uri;

    public String getUri() {
        return this.uri;
    }
    final StreamType type;

    public StreamType getType() {
        return this.type;
    }
    final ArrayList<KeySystemId> knownKeySystemIds;

    public ArrayList<KeySystemId> getKnownKeySystemIds() {
        return this.knownKeySystemIds;
    }

    @Override
    public String toString() {
        // The list prints in ArrayList form, for example knownKeySystemIds=[WIDEVINE, PLAYREADY].
        return "MediaItem" + "{"
                + "uri=" + this.uri
                + "," + "type=" + this.type
                + "," + "knownKeySystemIds=" + this.knownKeySystemIds
                + "}";
    }
}
