/*
 * Converts between PlayerLogLevel values and the exact constant-name strings that cross the bridge
 * to the page. fromJSON and toJSON are inverses for all five levels, so a level sent out as text
 * comes back as the same constant.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.PlayerLogLevel;

import org.json.JSONException;

public class PlayerLogLevelProxy {
    /**
     * Compares whole strings, case-sensitively, in turn: "L_INFO" returns L_INFO, while "l_info",
     * an unlisted name or null reaches the final else and throws RuntimeException naming the
     * value.
     */
    public static PlayerLogLevel fromJSON(String x) throws JSONException {
        if ("L_ERROR".equals(x)) {
            return PlayerLogLevel.L_ERROR;
        } else if ("L_WARNING".equals(x)) {
            return PlayerLogLevel.L_WARNING;
        } else if ("L_INFO".equals(x)) {
            return PlayerLogLevel.L_INFO;
        } else if ("L_DEBUG".equals(x)) {
            return PlayerLogLevel.L_DEBUG;
        } else if ("L_TRACE".equals(x)) {
            return PlayerLogLevel.L_TRACE;
        } else {
            throw new RuntimeException("invalid value " + x + " for PlayerLogLevel");
        }
    }
    public static String toJSON(PlayerLogLevel x) {
        // A null level throws NullPointerException at this switch before any case is tried.
        switch (x) {
            case L_ERROR: {
                return "L_ERROR";
            }
            case L_WARNING: {
                return "L_WARNING";
            }
            case L_INFO: {
                return "L_INFO";
            }
            case L_DEBUG: {
                return "L_DEBUG";
            }
            case L_TRACE: {
                return "L_TRACE";
            }
            default: {
                throw new RuntimeException("invalid value for PlayerLogLevel");
            }
        }
    }
}
