/*
 * Converts HttpRequest to and from a JSON object with method, url, Base64 body and headers fields.
 */
package co.belnetra.platform.common.plugin;

import android.util.Base64;

import co.belnetra.platform.common.HttpMethod;
import co.belnetra.platform.common.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpRequestProxy {

    /**
     * Any failure, including an unknown method name, is rethrown as JSONException carrying the
     * original message.
     */
    public static HttpRequest fromJSON(JSONObject jsonObj) throws JSONException {
        try {
            HttpMethod fMethod = HttpMethodProxy.fromJSON(jsonObj.getString("method"));
            String fUrl = jsonObj.getString("url");
            // body is required; flag 0 is Base64.DEFAULT.
            byte[] fBody = Base64.decode(jsonObj.getString("body"), 0);
            // headers is optional: optJSONObject yields null when the key is missing or does not
            // hold an object.
            java.util.Map<String, String> fHeaders = StringMapProxy.fromJSON(jsonObj.optJSONObject("headers"));

            return new HttpRequest(fMethod, fUrl, fBody, fHeaders);
        } catch (Throwable t) {
            throw new JSONException(t.getMessage());
        }
    }

    public static JSONObject toJSON(HttpRequest thisObj) {
        JSONObject ret = null;

        try {
            ret = new JSONObject();
            ret.put("method", HttpMethodProxy.toJSON(thisObj.getMethod()));
            ret.put("url", thisObj.getUrl());
            // NO_WRAP keeps the text on one line; for example, the bytes of "hi" become "aGk=".
            ret.put("body", new String(Base64.encode(thisObj.getBody(), Base64.NO_WRAP), "US-ASCII"));
            ret.put("headers", new JSONObject(thisObj.getHeaders()));
        } catch (Throwable t) {
        }

        return ret;
    }
}
