/*
 * Exposes DrmAuthMethodRequest objects to the page under integer handles, which are usually issued
 * by DrmAuthMethodProxy's "get_request". Binary data crosses the bridge as Base64 in both
 * directions: outgoing bytes are encoded with NO_WRAP as ASCII, and incoming strings are decoded
 * with the default flags. "get_request_content_id" returns bytes. "get_http_request" takes bytes
 * and returns HTTP parameters as JSON. "process_http_result" takes a header object and a body and
 * returns the parsed response as JSON. Each action reports errors through the callback.
 */
package co.belnetra.platform.common.plugin;

import android.util.Base64;
import android.util.Log;

import co.belnetra.platform.common.DrmAuthMethodRequest;
import co.belnetra.platform.common.DrmLicenseRequestHttpParameters;
import co.belnetra.platform.common.DrmLicenseResponseParsed;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrmAuthMethodRequestProxy extends CordovaPlugin {

    /**
     * Static handle map shared with DrmAuthMethodProxy, which registers new requests here through
     * toJSON.
     */
    public final static Map<Integer, DrmAuthMethodRequest> references = new HashMap();

    public static DrmAuthMethodRequest fromJSON(CordovaWebView webView, final int input) {
        return references.get(input);
    }

    static int toJSON(DrmAuthMethodRequest input) {
        return Handles.register(references, input);
    }

    static void destroyJSON(final int ref) {
        references.remove(ref);
    }

    public boolean execute(String action, JSONArray inputs, final CallbackContext callbackContext) throws JSONException {
        if ("get_request_content_id".equals(action)) {
            try {
                final DrmAuthMethodRequest self = this.fromJSON(webView, inputs.getInt(0));
                if (self == null) {
                    throw new RuntimeException("invalid object reference " + inputs.toString());
                }
                // A null array would make Base64.encode throw, and the catch below would turn that
                // into an error for the page.
                byte[] result1 = self.getRequestContentId();
                // NO_WRAP keeps the text on one line, so the bytes 1, 2, 3 come out as "AQID" with
                // no trailing newline.
                String result = new String(Base64.encode(result1, Base64.NO_WRAP), "US-ASCII");
                PluginResult successResult = new PluginResult(PluginResult.Status.OK, result);
                callbackContext.sendPluginResult(successResult);
            } catch (Exception ex) {
                Log.e("PluginManager", "Error in plugin", ex);
                callbackContext.error(ex.getMessage());
            }
            return true;
        } else if ("get_http_request".equals(action)) {
            try {
                final DrmAuthMethodRequest self = this.fromJSON(webView, inputs.getInt(0));
                if (self == null) {
                    throw new RuntimeException("invalid object reference " + inputs.toString());
                }
                // Flag 0 is Base64.DEFAULT. Text that is not valid Base64 throws
                // IllegalArgumentException, which the catch below reports.
                DrmLicenseRequestHttpParameters result1 = self.getHttpRequest(Base64.decode(inputs.getString(1), 0));
                // The JSON converter swallows its own errors. A conversion that fails partway
                // still reaches the page as OK, with only the fields set before the failure.
                JSONObject result = DrmLicenseRequestHttpParametersProxy.toJSON(result1);
                PluginResult successResult = new PluginResult(PluginResult.Status.OK, result);
                callbackContext.sendPluginResult(successResult);
            } catch (Exception ex) {
                Log.e("PluginManager", "Error in plugin", ex);
                callbackContext.error(ex.getMessage());
            }
            return true;
        } else if ("process_http_result".equals(action)) {
            try {
                final DrmAuthMethodRequest self = this.fromJSON(webView, inputs.getInt(0));
                if (self == null) {
                    throw new RuntimeException("invalid object reference " + inputs.toString());
                }
                // optJSONObject returns null when inputs[1] is missing or not an object, whereas
                // the body in inputs[2] is required and must be Base64 text.
                DrmLicenseResponseParsed result1 = self.processHttpResult(StringMapProxy.fromJSON(inputs.optJSONObject(1)), Base64.decode(inputs.getString(2), 0));
                JSONObject result = DrmLicenseResponseParsedProxy.toJSON(result1);
                PluginResult successResult = new PluginResult(PluginResult.Status.OK, result);
                callbackContext.sendPluginResult(successResult);
            } catch (Exception ex) {
                Log.e("PluginManager", "Error in plugin", ex);
                callbackContext.error(ex.getMessage());
            }
            return true;
        } else if ("__js_destroy__".equals(action)) {
            // Removes the handle without answering the callback. A later action on that handle
            // then gets an "invalid object reference" error.
            this.destroyJSON(inputs.getInt(0));
            return true;
        }
        return false;
    }
}
