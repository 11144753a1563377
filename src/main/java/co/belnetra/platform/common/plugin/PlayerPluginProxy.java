/*
 * Lets the page drive native PlayerPlugin objects by ref. toJSON registers a plugin in the static
 * references map, execute looks it up from args[0] for "link_player" and "unlink_player", and
 * "__js_destroy__" drops it. Linking takes a second ref that PlayerInterfaceProxy resolves to the
 * player. Unlinking is a separate action on the same plugin ref. Each of the two actions answers
 * the page once, with OK on success or the exception message on failure.
 */
package co.belnetra.platform.common.plugin;

import android.util.Log;

import co.belnetra.platform.common.PlayerPlugin;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class PlayerPluginProxy extends CordovaPlugin {
    /**
     * Shared across all instances and web views; an entry lives until destroyJSON removes it.
     */
    public static final Map<Integer, PlayerPlugin> references = new HashMap<>();

    public static PlayerPlugin fromJSON(CordovaWebView webView, int ref) {
        return references.get(ref);
    }

    static int toJSON(PlayerPlugin interface_) {
        return Handles.register(references, interface_);
    }

    static void destroyJSON(int ref) {
        references.remove(ref);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if ("link_player".equals(action)) {
            try {
                // args[0] names the plugin and args[1] the player. args.getInt throws
                // JSONException if either is missing or not numeric, and the catch below reports
                // that as an error.
                PlayerPlugin instance = fromJSON(webView, args.getInt(0));
                if (instance == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                // The player argument is looked up through PlayerInterfaceProxy from the second
                // ref before linkPlayer is called.
                instance.linkPlayer(PlayerInterfaceProxy.fromJSON(webView, args.getInt(1)));
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
                // The callback is closed after OK; no later results are sent on it.
                // unlink_player sends a plain OK as well.
                pluginResult.setKeepCallback(false);
                callbackContext.sendPluginResult(pluginResult);
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if ("unlink_player".equals(action)) {
            try {
                PlayerPlugin instance = fromJSON(webView, args.getInt(0));
                if (instance == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                // unlinkPlayer takes no arguments, so only the plugin ref in args[0] is read.
                instance.unlinkPlayer();
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(pluginResult);
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if ("__js_destroy__".equals(action)) { // Internal function to release the object ref held for JS
            destroyJSON(args.getInt(0));
            return true;
        }
        // Unhandled actions return false so Cordova can reject them.
        return false;
    }

}
