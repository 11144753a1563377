/*
 * Maps HlsMediaPlaylistType constants to and from strings equal to their constant names. This is
 * the form of the type field in the entry and playlist proxies.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.HlsMediaPlaylistType;

import org.json.JSONException;

public class HlsMediaPlaylistTypeProxy {

    /**
     * Matching is exact and case-sensitive, so "audio" or a null value fails every check and
     * reaches the RuntimeException. The entry and playlist proxies catch it and rethrow it as
     * JSONException.
     */
    public static HlsMediaPlaylistType fromJSON(String value) throws JSONException {
        if ("UNSET".equals(value)) {
            return HlsMediaPlaylistType.UNSET;
        }
        if ("AUDIO".equals(value)) {
            return HlsMediaPlaylistType.AUDIO;
        }
        if ("VIDEO".equals(value)) {
            return HlsMediaPlaylistType.VIDEO;
        }
        if ("SUBTITLES".equals(value)) {
            return HlsMediaPlaylistType.SUBTITLES;
        }
        if ("CLOSED_CAPTIONS".equals(value)) {
            return HlsMediaPlaylistType.CLOSED_CAPTIONS;
        }
        if ("VARIANT".equals(value)) {
            return HlsMediaPlaylistType.VARIANT;
        }
        throw new RuntimeException("invalid value " + value + " for " + "HlsMediaPlaylistType");
    }

    /**
     * A null argument makes the switch throw NullPointerException. The default branch is reached
     * only by a constant not named in the six cases, so a new enum constant needs a branch in both
     * methods.
     */
    public static String toJSON(HlsMediaPlaylistType obj) {
        switch (obj) {
            case UNSET:
                return "UNSET";
            case AUDIO:
                return "AUDIO";
            case VIDEO:
                return "VIDEO";
            case SUBTITLES:
                return "SUBTITLES";
            case CLOSED_CAPTIONS:
                return "CLOSED_CAPTIONS";
            case VARIANT:
                return "VARIANT";
            default:
                throw new RuntimeException("invalid value for " + "HlsMediaPlaylistType");
        }
    }

}
