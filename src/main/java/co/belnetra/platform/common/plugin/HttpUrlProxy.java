/*
 * Converts HttpUrl to and from a JSON object with scheme, host, port, path and parameters fields.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpUrlProxy {

    /**
     * Every field except parameters is required; any failure is rethrown as JSONException with the
     * original message.
     */
    public static HttpUrl fromJSON(JSONObject jsonObj) throws JSONException {
        try {
            String fScheme = jsonObj.getString("scheme");
            String fHost = jsonObj.getString("host");
            int fPort = jsonObj.getInt("port");
            String fPath = jsonObj.getString("path");
            // parameters may be absent, in which case optJSONObject passes null to
            // StringMapProxy.fromJSON.
            java.util.Map<String, String> fParameters = StringMapProxy.fromJSON(jsonObj.optJSONObject("parameters"));

            return new HttpUrl(fScheme, fHost, fPort, fPath, fParameters);
        } catch (Throwable t) {
            throw new JSONException(t.getMessage());
        }
    }

    public static JSONObject toJSON(HttpUrl thisObj) {
        JSONObject ret = null;

        try {
            ret = new JSONObject();
            ret.put("scheme", thisObj.getScheme());
            ret.put("host", thisObj.getHost());
            ret.put("port", thisObj.getPort());
            ret.put("path", thisObj.getPath());
            // The parameter map is wrapped as a nested JSON object, the shape that fromJSON reads
            // back.
            ret.put("parameters", new JSONObject(thisObj.getParameters()));
        } catch (Throwable t) {
        }

        return ret;
    }
}
