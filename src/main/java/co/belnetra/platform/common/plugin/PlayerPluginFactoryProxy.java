/*
 * Exposes PlayerPluginFactory objects to the page as integer refs. toJSON registers a factory in
 * the shared references map and hands back its ref, the page then calls execute with that ref as
 * the first argument, and "__js_destroy__" removes the entry. The map is static, so every plugin
 * instance and web view shares one table, and a ref resolves only until it is destroyed.
 */
package co.belnetra.platform.common.plugin;

import android.util.Log;

import co.belnetra.platform.common.PlayerPluginFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class PlayerPluginFactoryProxy extends CordovaPlugin {
    /**
     * Ref-to-object table read by fromJSON and written by toJSON and destroyJSON. It is a plain
     * HashMap with no locking around these accesses.
     */
    public static final Map<Integer, PlayerPluginFactory> references = new HashMap<>();

    /**
     * The webView parameter is not consulted. An unknown or already destroyed ref returns null,
     * which execute turns into an error.
     */
    public static PlayerPluginFactory fromJSON(CordovaWebView webView, int ref) {
        return references.get(ref);
    }

    /**
     * Registers the object and returns its ref from Handles.register. Registering the same object
     * again keeps a single entry.
     */
    static int toJSON(PlayerPluginFactory interface_) {
        return Handles.register(references, interface_);
    }

    static void destroyJSON(int ref) {
        references.remove(ref);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if ("id".equals(action)) {
            try {
                // args[0] is the ref. The factory's id string goes back in an OK result; a missing
                // object or any exception is logged and reported through callbackContext.error
                // with the exception message.
                PlayerPluginFactory instance = fromJSON(webView, args.getInt(0));
                if (instance == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                String flutterReturnValue = instance.id();
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, flutterReturnValue);
                callbackContext.sendPluginResult(pluginResult);
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if ("__js_destroy__".equals(action)) { // Internal function to release the object ref held for JS
            // Removing a ref that is not present leaves the map unchanged, and no result is sent
            // on the callback.
            destroyJSON(args.getInt(0));
            return true;
        }
        // Returning false for any other action tells Cordova the action is not handled here.
        return false;
    }

}
