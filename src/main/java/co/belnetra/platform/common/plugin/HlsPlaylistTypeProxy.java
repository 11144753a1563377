/*
 * Maps HlsPlaylistType constants to and from strings equal to their constant names. This is the
 * form of the playlistType field in the entry and playlist proxies.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.HlsPlaylistType;

import org.json.JSONException;

public class HlsPlaylistTypeProxy {

    /**
     * The match is exact and case-sensitive. Any other string, or null, throws RuntimeException,
     * which the calling proxies rethrow as JSONException.
     */
    public static HlsPlaylistType fromJSON(String value) throws JSONException {
        if ("UNSET".equals(value)) {
            return HlsPlaylistType.UNSET;
        }
        if ("BASIC".equals(value)) {
            return HlsPlaylistType.BASIC;
        }
        if ("VOD".equals(value)) {
            return HlsPlaylistType.VOD;
        }
        if ("EVENT".equals(value)) {
            return HlsPlaylistType.EVENT;
        }
        throw new RuntimeException("invalid value " + value + " for " + "HlsPlaylistType");
    }

    /**
     * A null argument throws NullPointerException from the switch. The default covers only
     * constants not named in the four cases.
     */
    public static String toJSON(HlsPlaylistType obj) {
        switch (obj) {
            case UNSET:
                return "UNSET";
            case BASIC:
                return "BASIC";
            case VOD:
                return "VOD";
            case EVENT:
                return "EVENT";
            default:
                throw new RuntimeException("invalid value for " + "HlsPlaylistType");
        }
    }

}
