/*
 * Metadata callback registered per schemeIdUri through addEmsgMetadataListener.
 */
package co.belnetra.platform.common;

import java.util.HashMap;

public interface PlayerEmsgListener {

    void onMetadata(HashMap<String, String> metadata);
}
