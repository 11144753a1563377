/*
 * Cordova plugin that lets the web page call methods on native PlayerInterfaceAds objects. Native
 * objects are stored in the static references map under the integer handles that toJSON returns.
 * The page sends a handle as the first argument of each action; execute looks it up, calls the
 * method and answers through the callback. Listener and remapper arguments arrive as refs and are
 * wrapped by their proxy classes. __js_destroy__ drops a handle once the page has finished with
 * it.
 */
package co.belnetra.platform.common.plugin;

import android.util.Log;

import co.belnetra.platform.common.PlayerInterfaceAds;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerInterfaceAdsProxy extends CordovaPlugin {
    /**
     * Handles come from Handles.register, so two objects with equal hash codes get distinct keys.
     * The map is static and unsynchronized, and it keeps each object reachable until
     * __js_destroy__ removes it.
     */
    public static final Map<Integer, PlayerInterfaceAds> references = new HashMap<>();

    public static PlayerInterfaceAds fromJSON(CordovaWebView webView, int index) {
        // Returns null for a handle that was never registered or has already been destroyed, and
        // each action turns that null into an error.
        return references.get(index);
    }

    static int toJSON(PlayerInterfaceAds player) {
        return Handles.register(references, player);
    }

    static void destroyJSON(int index){
        // Removing a handle that is not in the map leaves the map unchanged.
        references.remove(index);
    }

    /**
     * Each action known here returns true even when it fails, because the failure is reported
     * through callbackContext.error with the exception message. A missing or non-integer argument
     * makes getInt throw JSONException, which the try blocks catch in the same way.
     */
    public boolean execute(String action, JSONArray args, CallbackContext
            callbackContext) throws JSONException {
        if ("get_current_ad".equals(action)) {
            try {
                PlayerInterfaceAds playerInterfaceAds = PlayerInterfaceAdsProxy.fromJSON(this.webView, args.getInt((0)));
                if (playerInterfaceAds == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                // The current ad is converted by AdUnitInAdBreakProxy.toJSON and sent back as a
                // JSON object result.
                JSONObject payload = AdUnitInAdBreakProxy.toJSON(playerInterfaceAds.getCurrentAd());
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, payload));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }

        if ("add_ad_listener".equals(action)) {
            try {
                PlayerInterfaceAds playerInterfaceAds = PlayerInterfaceAdsProxy.fromJSON(this.webView, args.getInt((0)));
                if (playerInterfaceAds == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                // The result is the integer that AdListenerProxy.toJSON makes from the value
                // addAdListener returns.
                int payload = AdListenerProxy.toJSON(playerInterfaceAds.addAdListener(AdListenerProxy.fromJSON(this.webView, (args.getInt((1))))));
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, payload));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }

        if ("remove_ad_listener".equals(action)) {
            try {
                PlayerInterfaceAds playerInterfaceAds = PlayerInterfaceAdsProxy.fromJSON(this.webView, args.getInt((0)));
                if (playerInterfaceAds == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                // A new wrapper is built from the ref in args[1] and passed to removeAdListener,
                // and the OK result carries no payload.
                playerInterfaceAds.removeAdListener(AdListenerProxy.fromJSON(this.webView, (args.getInt((1)))));
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }

        if ("set_timeline_remapper".equals(action)) {
            try {
                PlayerInterfaceAds playerInterfaceAds = PlayerInterfaceAdsProxy.fromJSON(this.webView, args.getInt((0)));
                if (playerInterfaceAds == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                playerInterfaceAds.setTimelineRemapper(TimelineRemapperProxy.fromJSON(this.webView, (args.getInt((1)))));
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }

        if ("__js_destroy__".equals(action)) {
            // getInt sits outside any try here, so a bad argument makes execute throw
            // JSONException. No callback result is sent, even on success.
            PlayerInterfaceAdsProxy.destroyJSON(args.getInt(0));
            return true;
        }
        // Returning false tells Cordova that this plugin does not handle the action.
        return false;
    }
}
