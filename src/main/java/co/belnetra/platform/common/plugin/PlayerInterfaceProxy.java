package co.belnetra.platform.common.plugin;

import android.util.Log;

import co.belnetra.platform.common.PlayerInterface;
import co.belnetra.platform.common.PlayerInternalInterface;
import co.belnetra.platform.common.Reporter;
import co.belnetra.platform.common.VolumeParameters;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that exposes PlayerInterface to JS by integer handle. Argument 0 of every action
 * is the handle, and this class keeps its own map, separate from the other proxies.
 */
public class PlayerInterfaceProxy extends CordovaPlugin {
    /**
     * Static and shared by all instances of this plugin. Entries are added by toJSON and removed
     * only by __js_destroy__.
     */
    public static final Map<Integer, PlayerInterface> references = new HashMap<Integer, PlayerInterface>();

    /**
     * Returns null for a handle that is unknown or already destroyed.
     */
    public static PlayerInterface fromJSON(CordovaWebView cordovaWebView, int reference) {
        return references.get(reference);
    }
    
    /**
     * The handle comes from Handles.register, so the same player always gets the same handle and a
     * single map entry.
     */
    static int toJSON(PlayerInterface objectToSerialize) {
        return Handles.register(references, objectToSerialize);
    }
    
    /**
     * Removing an absent handle has no effect.
     */
    static void destroyJSON(int reference) {
        references.remove(reference);
    }

    /**
     * Once an action name matches, the method returns true even if the call failed, because errors
     * are sent through callbackContext.error. Returning false tells Cordova that the action is not
     * handled here.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if ("version".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInterface that = fromJSON(webView, args.getInt(0));
                // Throwing routes an unknown handle into the shared catch below, so JS gets the
                // message together with the raw arguments.
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }

                // Perform the desired operation.
                String value = that.version();
                String retVal = value;

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, retVal));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                // The full exception is logged under PluginManager. JS receives only its message,
                // which may be null.
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("setup".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInterface that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }

                // Perform the desired operation.
                that.setup();

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("set_reporter".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInterface that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                // Unlike the player, the reporter is not checked for null. Whatever
                // ReporterProxy.fromJSON returns for index 1 is passed straight to setReporter.
                Reporter reporter = ReporterProxy.fromJSON(webView, args.getInt(1));

                // Perform the desired operation.
                that.setReporter(reporter);

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("get_native_player".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInterface that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }

                // Perform the desired operation.
                PlayerInternalInterface value = that.getNativePlayer();
                // JS receives the int from PlayerInternalInterfaceProxy.toJSON rather than the
                // object itself. That int is a handle for that proxy's actions, not for this one.
                int retVal = PlayerInternalInterfaceProxy.toJSON(value);

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, retVal));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        // The stream handle at index 1 is resolved by StreamInterfaceProxy and passed on without a
        // null check.
        if ("set_source".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInterface that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }

                // Perform the desired operation.
                that.setSource(StreamInterfaceProxy.fromJSON(webView, args.getInt(1)));

                // Return the result to JS
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                // Finishes the JS callback with this single OK, like every other action here.
                result.setKeepCallback(false);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("prepare".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInterface that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }

                // Perform the desired operation.
                that.prepare();

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("freeze".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInterface that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }

                // Perform the desired operation.
                that.freeze();

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("freeze_and_reset_position".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInterface that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }

                // Perform the desired operation.
                that.freezeAndResetPosition();

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        // Calls destroy on the player but leaves its handle in references. Only __js_destroy__
        // removes the handle, so later actions with the same handle still reach the destroyed
        // object.
        if ("destroy".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInterface that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }

                // Perform the desired operation.
                that.destroy();

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("get_volume_parameters".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInterface that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }

                // Perform the desired operation.
                VolumeParameters value = that.getVolumeParameters();
                // The VolumeParameters record goes back to JS as a JSON object built by
                // VolumeParametersProxy.
                JSONObject retVal = VolumeParametersProxy.toJSON(value);

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, retVal));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("set_volume_parameters".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInterface that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                // Index 1 must be a JSON object, otherwise getJSONObject throws and the error goes
                // to JS before setVolumeParameters runs.
                VolumeParameters params = VolumeParametersProxy.fromJSON(args.getJSONObject(1));

                // Perform the desired operation.
                that.setVolumeParameters(params);

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("get_drm_property".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInterface that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                // Android's org.json turns a non-string value into text here, so 5 is passed on as
                // "5".
                String property = args.getString(1);

                // Perform the desired operation.
                String value = that.getDrmProperty(property);
                String retVal = value;

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, retVal));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("__js_destroy__".equals(action)) {
            // This is outside the try: a bad handle throws JSONException out of execute. Success
            // sends no plugin result.
            destroyJSON(args.getInt(0));
            return true;
        }
        return false;
    }
}
