/*
 * Exposes native ReporterPlayerEventSource objects to JS through integer handles kept in a static
 * map. As a Cordova plugin, it also runs the listener add and remove calls that JS sends against
 * those handles. Native code hands an object out through toJSON, JS names it by handle in execute,
 * and the "__js_destroy__" action drops its map entry. The map is static, so all plugin instances
 * share one handle space, and an entry lives until JS destroys it.
 */
package co.belnetra.platform.common.plugin;

import android.util.Log;

import co.belnetra.platform.common.ReporterPlayerEventSource;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class ReporterPlayerEventSourceProxy extends CordovaPlugin {
    /**
     * Returns null for a handle that is not in the map. webView is not used; only the handle
     * matters.
     */
    public static ReporterPlayerEventSource fromJSON(CordovaWebView webView, int ref) {
        return references.get(ref);
    }

    /**
     * The handle comes from Handles.register. Registering the same object again returns its
     * handle, and two objects with equal hash codes get distinct handles.
     */
    static int toJSON(ReporterPlayerEventSource value) {
        return Handles.register(references, value);
    }

    /**
     * Removing an unknown handle does nothing. After removal, any later action that names the
     * handle fails with "invalid object reference".
     */
    static void destroyJSON(int ref) {
        references.remove(ref);
    }

    /**
     * Keyed by handle: fromJSON reads it, toJSON adds to it through Handles.register, and
     * destroyJSON removes from it.
     */
    public static final Map<Integer, ReporterPlayerEventSource>
        references = new HashMap<Integer, ReporterPlayerEventSource>();

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Every action takes the target handle in args[0]. The event-source actions pass a JS
        // listener reference in args[1]. The metadata actions pass a string in args[1] and the
        // listener reference in args[2].
        if (("add_event_source_listener").equals(action)) {
            try {
                ReporterPlayerEventSource target = ReporterPlayerEventSourceProxy.fromJSON(this.webView, args.getInt(0));
                // An unknown or destroyed handle is turned into an exception so that it reaches
                // the catch. JS then gets an error result whose message includes the raw args.
                if (target == null) {
                    throw new RuntimeException("invalid object reference "+args.toString());
                }
                // args.getInt throws JSONException for a missing or non-numeric entry, and the
                // catch turns that into an error result just as it does for the null check.
                target.addEventSourceListener(PlayerEventListenerProxy.fromJSON(this.webView, args.getInt(1)));
                PluginResult r = new PluginResult(PluginResult.Status.OK);
                // Cordova releases the callback with this single OK result.
                r.setKeepCallback(false);
                callbackContext.sendPluginResult(r);
            } catch (Exception e) {
                // The error is logged and also sent to the JS error callback. execute still
                // returns true because the action name was recognised.
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        // Mirrors the add action step for step; only the method called on the target differs.
        if (("remove_event_source_listener").equals(action)) {
            try {
                ReporterPlayerEventSource target = ReporterPlayerEventSourceProxy.fromJSON(this.webView, args.getInt(0));
                if (target == null) {
                    throw new RuntimeException("invalid object reference "+args.toString());
                }
                target.removeEventSourceListener(PlayerEventListenerProxy.fromJSON(this.webView, args.getInt(1)));
                PluginResult r = new PluginResult(PluginResult.Status.OK);
                r.setKeepCallback(false);
                callbackContext.sendPluginResult(r);
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        // The string in args[1] is passed unchanged as the first argument of
        // addEmsgMetadataListener, together with the listener built from args[2].
        if (("add_emsg_metadata_listener").equals(action)) {
            try {
                ReporterPlayerEventSource target = ReporterPlayerEventSourceProxy.fromJSON(this.webView, args.getInt(0));
                if (target == null) {
                    throw new RuntimeException("invalid object reference "+args.toString());
                }
                target.addEmsgMetadataListener(args.getString(1), PlayerEmsgListenerProxy.fromJSON(this.webView, args.getInt(2)));
                PluginResult r = new PluginResult(PluginResult.Status.OK);
                r.setKeepCallback(false);
                callbackContext.sendPluginResult(r);
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if (("remove_emsg_metadata_listener").equals(action)) {
            try {
                ReporterPlayerEventSource target = ReporterPlayerEventSourceProxy.fromJSON(this.webView, args.getInt(0));
                if (target == null) {
                    throw new RuntimeException("invalid object reference "+args.toString());
                }
                target.removeEmsgMetadataListener(args.getString(1), PlayerEmsgListenerProxy.fromJSON(this.webView, args.getInt(2)));
                PluginResult r = new PluginResult(PluginResult.Status.OK);
                r.setKeepCallback(false);
                callbackContext.sendPluginResult(r);
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        // The ID3 pair follows the emsg pair exactly, with PlayerId3ListenerProxy building the
        // listener.
        if (("add_id3_metadata_listener").equals(action)) {
            try {
                ReporterPlayerEventSource target = ReporterPlayerEventSourceProxy.fromJSON(this.webView, args.getInt(0));
                if (target == null) {
                    throw new RuntimeException("invalid object reference "+args.toString());
                }
                target.addId3MetadataListener(args.getString(1), PlayerId3ListenerProxy.fromJSON(this.webView, args.getInt(2)));
                PluginResult r = new PluginResult(PluginResult.Status.OK);
                r.setKeepCallback(false);
                callbackContext.sendPluginResult(r);
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if (("remove_id3_metadata_listener").equals(action)) {
            try {
                ReporterPlayerEventSource target = ReporterPlayerEventSourceProxy.fromJSON(this.webView, args.getInt(0));
                if (target == null) {
                    throw new RuntimeException("invalid object reference "+args.toString());
                }
                target.removeId3MetadataListener(args.getString(1), PlayerId3ListenerProxy.fromJSON(this.webView, args.getInt(2)));
                PluginResult r = new PluginResult(PluginResult.Status.OK);
                r.setKeepCallback(false);
                callbackContext.sendPluginResult(r);
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        // Releases the handle in args[0]. Unlike the other actions, it sends no plugin result, and
        // a bad args[0] throws JSONException out of execute itself.
        if (("__js_destroy__").equals(action)) {
            ReporterPlayerEventSourceProxy.destroyJSON(args.getInt(0));
            return true;
        }

        // Returning false tells Cordova the action is unknown, so Cordova reports an
        // invalid-action error to JS.
        return false;
    }
}
