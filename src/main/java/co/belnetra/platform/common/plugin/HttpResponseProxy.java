/*
 * Converts HttpResponse to and from JSON, nesting the originating request as a JSON object that
 * HttpRequestProxy handles. The text body travels as a plain string and the raw bytes as Base64.
 */
package co.belnetra.platform.common.plugin;

import android.util.Base64;

import co.belnetra.platform.common.HttpRequest;
import co.belnetra.platform.common.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpResponseProxy {

    /**
     * A failure anywhere, including inside the nested request, is rethrown as one JSONException
     * with the original message.
     */
    public static HttpResponse fromJSON(JSONObject jsonObj) throws JSONException {
        try {
            int fStatus = jsonObj.getInt("status");
            String fMessage = jsonObj.getString("message");
            String fBody = jsonObj.getString("body");
            byte[] fRaw = Base64.decode(jsonObj.getString("raw"), 0);
            java.util.HashMap<String, String> fHeaders = StringMapProxy.fromJSON(jsonObj.optJSONObject("headers"));
            // A missing or JSON-null redirected value becomes Java null; every other field except
            // headers is required.
            String fRedirected = jsonObj.isNull("redirected") ? null : jsonObj.getString("redirected");
            HttpRequest fRequest = HttpRequestProxy.fromJSON(jsonObj.getJSONObject("request"));

            return new HttpResponse(fStatus, fMessage, fBody, fRaw, fHeaders, fRedirected, fRequest);
        } catch (Throwable t) {
            throw new JSONException(t.getMessage());
        }
    }

    public static JSONObject toJSON(HttpResponse thisObj) {
        JSONObject ret = null;

        try {
            ret = new JSONObject();
            ret.put("status", thisObj.getStatus());
            ret.put("message", thisObj.getMessage());
            ret.put("body", thisObj.getBody());
            // NO_WRAP yields single-line ASCII, the form that fromJSON decodes at the raw key.
            ret.put("raw", new String(Base64.encode(thisObj.getRaw(), Base64.NO_WRAP), "US-ASCII"));
            ret.put("headers", new JSONObject(thisObj.getHeaders()));
            ret.put("redirected", thisObj.getRedirected());
            ret.put("request", HttpRequestProxy.toJSON(thisObj.getRequest()));
        } catch (Throwable t) {
        }

        return ret;
    }
}
