/*
 * Converts KeySystemId to and from the exact constant name used in JSON; the seven names
 * round-trip unchanged.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.KeySystemId;

import org.json.JSONException;

public class KeySystemIdProxy {

    /**
     * Matching is exact and case-sensitive; "widevine", null or any unlisted name throws
     * RuntimeException, which struct converters such as MediaItemProxy rewrap as JSONException.
     */
    public static KeySystemId fromJSON(String x) throws JSONException {
        if ("NO_DRM".equals(x)) {
            return KeySystemId.NO_DRM;
        } else if ("CLEAR_KEY".equals(x)) {
            return KeySystemId.CLEAR_KEY;
        } else if ("FAIRPLAY".equals(x)) {
            return KeySystemId.FAIRPLAY;
        } else if ("WIDEVINE".equals(x)) {
            return KeySystemId.WIDEVINE;
        } else if ("PLAYREADY".equals(x)) {
            return KeySystemId.PLAYREADY;
        } else if ("VIEWRIGHT".equals(x)) {
            return KeySystemId.VIEWRIGHT;
        } else if ("OTHER".equals(x)) {
            return KeySystemId.OTHER;
        }

        throw new RuntimeException("invalid value " + x + " for KeySystemId");
    }

    public static String toJSON(KeySystemId x) {
        // A null value throws NullPointerException at the switch.
        switch (x) {
            case NO_DRM:
                return "NO_DRM";
            case CLEAR_KEY:
                return "CLEAR_KEY";
            case FAIRPLAY:
                return "FAIRPLAY";
            case WIDEVINE:
                return "WIDEVINE";
            case PLAYREADY:
                return "PLAYREADY";
            case VIEWRIGHT:
                return "VIEWRIGHT";
            case OTHER:
                return "OTHER";
        }

        // Reached only for a constant with no case above, so a new constant needs a case here and
        // a branch in fromJSON.
        throw new RuntimeException("invalid value for KeySystemId");
    }
}
