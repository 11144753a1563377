/*
 * Converts HttpLoadingError to and from the exact constant name used in JSON, so the six names
 * round-trip unchanged.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.HttpLoadingError;

import org.json.JSONException;

public class HttpLoadingErrorProxy {

    /**
     * Unknown or null input throws RuntimeException, not JSONException; for example "TIMEOUT "
     * with a trailing space fails, because matching is exact and case-sensitive.
     */
    public static HttpLoadingError fromJSON(String x) throws JSONException {
        if ("NOERROR".equals(x)) {
            return HttpLoadingError.NOERROR;
        } else if ("CANNOT_CONNECT_TO_HOST".equals(x)) {
            return HttpLoadingError.CANNOT_CONNECT_TO_HOST;
        } else if ("TIMEOUT".equals(x)) {
            return HttpLoadingError.TIMEOUT;
        } else if ("JSON_PARSE_FAILED".equals(x)) {
            return HttpLoadingError.JSON_PARSE_FAILED;
        } else if ("OFFLINE".equals(x)) {
            return HttpLoadingError.OFFLINE;
        } else if ("OTHER".equals(x)) {
            return HttpLoadingError.OTHER;
        }

        throw new RuntimeException("invalid value " + x + " for HttpLoadingError");
    }

    public static String toJSON(HttpLoadingError x) {
        // A null value makes the switch itself throw NullPointerException.
        switch (x) {
            case NOERROR:
                return "NOERROR";
            case CANNOT_CONNECT_TO_HOST:
                return "CANNOT_CONNECT_TO_HOST";
            case TIMEOUT:
                return "TIMEOUT";
            case JSON_PARSE_FAILED:
                return "JSON_PARSE_FAILED";
            case OFFLINE:
                return "OFFLINE";
            case OTHER:
                return "OTHER";
        }

        // Reached only for a constant with no case above, so a new constant needs a case here and
        // a branch in fromJSON.
        throw new RuntimeException("invalid value for HttpLoadingError");
    }
}
