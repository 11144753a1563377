/*
 * Converts DrmLicenseRequestHttpParameters to and from JSON with "method", "uri", a
 * "requestHeaders" object and a Base64 "requestBody". DrmAuthMethodRequestProxy sends the result
 * of toJSON to the page. toJSON never throws: it returns the fields filled before any failure.
 */
package co.belnetra.platform.common.plugin;

import android.util.Base64;

import co.belnetra.platform.common.DrmLicenseRequestHttpParameters;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class DrmLicenseRequestHttpParametersProxy {

    public static DrmLicenseRequestHttpParameters fromJSON(JSONObject input) throws JSONException {
        try {
            String method = input.getString("method");
            String uri = input.getString("uri");
            // The body is required and must be Base64 text, with default decoding flags. A missing
            // key or invalid text ends in the JSONException below.
            byte[] requestBody = Base64.decode(input.getString("requestBody"), 0);
            // Only the headers are optional, since optJSONObject gives null when they are missing.
            return new DrmLicenseRequestHttpParameters(method, uri, StringMapProxy.fromJSON(input.optJSONObject("requestHeaders")), requestBody);
        } catch (Throwable ex) {
            throw new JSONException(ex.getMessage());
        }
    }

    public static JSONObject toJSON(DrmLicenseRequestHttpParameters input) {
        JSONObject result = null;
        try {
            result = new JSONObject();
            result.put("method", input.getMethod());
            result.put("uri", input.getUri());
            result.put("requestHeaders", new JSONObject(input.getRequestHeaders()));
            // NO_WRAP keeps the body on one line. A null body makes encode throw, and that error
            // is swallowed, leaving the output without "requestBody" but with the three fields
            // before it.
            result.put("requestBody", new String(Base64.encode(input.getRequestBody(), Base64.NO_WRAP), "US-ASCII"));
        } catch (Throwable ex) {
        }
        return result;
    }
}
