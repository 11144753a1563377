/*
 * Converts HttpMethod to and from its upper-case name in JSON; the four names GET, POST, PUT and
 * DELETE round-trip unchanged.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.HttpMethod;

import org.json.JSONException;

public class HttpMethodProxy {

    /**
     * Matching is exact: "get" or null throws RuntimeException rather than JSONException.
     */
    public static HttpMethod fromJSON(String x) throws JSONException {
        if ("GET".equals(x)) {
            return HttpMethod.GET;
        } else if ("POST".equals(x)) {
            return HttpMethod.POST;
        } else if ("PUT".equals(x)) {
            return HttpMethod.PUT;
        } else if ("DELETE".equals(x)) {
            return HttpMethod.DELETE;
        }

        throw new RuntimeException("invalid value " + x + " for HttpMethod");
    }

    public static String toJSON(HttpMethod x) {
        // A null value throws NullPointerException at the switch; the throw below is reached only
        // for a constant with no case.
        switch (x) {
            case GET:
                return "GET";
            case POST:
                return "POST";
            case PUT:
                return "PUT";
            case DELETE:
                return "DELETE";
        }

        throw new RuntimeException("invalid value for HttpMethod");
    }
}
