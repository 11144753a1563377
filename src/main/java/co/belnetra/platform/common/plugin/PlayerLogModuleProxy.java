/*
 * Maps PlayerLogModule constants to and from their name strings for the page bridge. fromJSON
 * parses incoming text and toJSON produces outgoing text, and each of the eight modules
 * round-trips to itself.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.PlayerLogModule;

import org.json.JSONException;

public class PlayerLogModuleProxy {
    /**
     * The literal is the receiver of equals, so a null argument never throws during matching. It
     * reaches the final else and is reported as "invalid value null for PlayerLogModule". Matching
     * is exact and case-sensitive.
     */
    public static PlayerLogModule fromJSON(String x) throws JSONException {
        if ("INTERNAL".equals(x)) {
            return PlayerLogModule.INTERNAL;
        } else if ("PUBLIC".equals(x)) {
            return PlayerLogModule.PUBLIC;
        } else if ("ANALYTICS".equals(x)) {
            return PlayerLogModule.ANALYTICS;
        } else if ("STATE".equals(x)) {
            return PlayerLogModule.STATE;
        } else if ("SOURCES".equals(x)) {
            return PlayerLogModule.SOURCES;
        } else if ("DRM".equals(x)) {
            return PlayerLogModule.DRM;
        } else if ("POSITION".equals(x)) {
            return PlayerLogModule.POSITION;
        } else if ("NETWORK".equals(x)) {
            return PlayerLogModule.NETWORK;
        } else {
            throw new RuntimeException("invalid value " + x + " for PlayerLogModule");
        }
    }
    public static String toJSON(PlayerLogModule x) {
        // Each case returns its constant's own name. A module added to the enum needs a case here
        // and a branch in fromJSON, or that value throws RuntimeException in one direction.
        switch (x) {
            case INTERNAL: {
                return "INTERNAL";
            }
            case PUBLIC: {
                return "PUBLIC";
            }
            case ANALYTICS: {
                return "ANALYTICS";
            }
            case STATE: {
                return "STATE";
            }
            case SOURCES: {
                return "SOURCES";
            }
            case DRM: {
                return "DRM";
            }
            case POSITION: {
                return "POSITION";
            }
            case NETWORK: {
                return "NETWORK";
            }
            default: {
                throw new RuntimeException("invalid value for PlayerLogModule");
            }
        }
    }
}
