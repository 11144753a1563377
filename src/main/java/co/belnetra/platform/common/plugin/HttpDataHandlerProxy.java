/*
 * Lets page script call Java HttpDataHandler objects by integer reference. toJSON registers a
 * handler in the static references map and returns its key. execute reads that key from args[0],
 * looks the handler up and forwards on_response or on_data to it, and __js_destroy__ drops the
 * entry. An unknown reference is reported to the callback as an error.
 */
package co.belnetra.platform.common.plugin;

import android.util.Base64;
import android.util.Log;

import co.belnetra.platform.common.HttpDataHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class HttpDataHandlerProxy extends CordovaPlugin {

    /**
     * Static, so every plugin instance shares it; the keys are the ints that toJSON hands out.
     */
    public static final Map<Integer, HttpDataHandler> references = new HashMap<>();

    public static HttpDataHandler fromJSON(CordovaWebView webView, int ref) {
        return references.get(ref);
    }

    static int toJSON(HttpDataHandler value) {
        return Handles.register(references, value);
    }

    static void destroyJSON(int ref) {
        references.remove(ref);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if ("on_response".equals(action)) {
            try {
                HttpDataHandler serviceImpl = fromJSON(this.webView, args.getInt(0));
                if (serviceImpl == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }

                // args[1] must be an int and args[2] a string; a wrong type throws JSONException,
                // which the catch below sends as an error.
                serviceImpl.onResponse(args.getInt(1), args.getString(2));
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if ("on_data".equals(action)) {
            try {
                HttpDataHandler serviceImpl = fromJSON(this.webView, args.getInt(0));
                if (serviceImpl == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }

                // Malformed Base64 in args[1] makes decode throw IllegalArgumentException, which
                // is reported like any other failure.
                serviceImpl.onData(Base64.decode(args.getString(1), Base64.DEFAULT));
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if ("__js_destroy__".equals(action)) {
            // No result is sent here, and a non-int args[0] throws JSONException straight out of
            // execute.
            destroyJSON(args.getInt(0));
            return true;
        }

        // false tells Cordova the action is unknown.
        return false;
    }
}
