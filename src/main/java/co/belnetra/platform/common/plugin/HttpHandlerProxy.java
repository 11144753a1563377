/*
 * Lets page script complete a Java HttpHandler request by integer reference. toJSON registers the
 * handler in the static references map. execute takes the key from args[0], finds the handler, and
 * calls onSuccess with a response rebuilt by HttpResponseProxy or onError with an error parsed by
 * HttpLoadingErrorProxy; __js_destroy__ removes the entry. Failures, including an unknown
 * reference, go to the callback as an error.
 */
package co.belnetra.platform.common.plugin;

import android.util.Log;

import co.belnetra.platform.common.HttpHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class HttpHandlerProxy extends CordovaPlugin {

    public static final Map<Integer, HttpHandler> references = new HashMap<>();

    public static HttpHandler fromJSON(CordovaWebView webView, int ref) {
        return references.get(ref);
    }

    static int toJSON(HttpHandler value) {
        return Handles.register(references, value);
    }

    static void destroyJSON(int ref) {
        references.remove(ref);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if ("on_success".equals(action)) {
            try {
                HttpHandler serviceImpl = fromJSON(this.webView, args.getInt(0));
                if (serviceImpl == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }

                // args[1] must be a response object; a problem in any of its fields surfaces as
                // JSONException from HttpResponseProxy.fromJSON and is reported below.
                serviceImpl.onSuccess(HttpResponseProxy.fromJSON(args.getJSONObject(1)));
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if ("on_error".equals(action)) {
            try {
                HttpHandler serviceImpl = fromJSON(this.webView, args.getInt(0));
                if (serviceImpl == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }

                // An error name outside the six known values throws RuntimeException, which the
                // catch turns into an error result.
                serviceImpl.onError(HttpLoadingErrorProxy.fromJSON(args.getString(1)), args.getString(2));
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if ("__js_destroy__".equals(action)) {
            // Sends no result; a non-int args[0] throws JSONException out of execute.
            destroyJSON(args.getInt(0));
            return true;
        }

        // false tells Cordova the action is unknown.
        return false;
    }
}
