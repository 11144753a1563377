/*
 * Dispatches Cordova actions to DownloadServiceHelperInterface objects looked up by the integer
 * handle in inputs[0]. Every action except "__js_destroy__" resolves the handle first and throws
 * when it is unknown. It then passes any further int arguments straight through and answers the
 * callback with OK. "get_max_parallel_downloads" also returns an int in that OK result. A failure
 * at any step inside an action, including a bad JSON argument, is logged and sent back as an error
 * carrying the exception message. The listener actions wrap the page handle in inputs[1] in a new
 * DownloadServiceConditionsChangedListenerProxy, so native code can later call back into the page.
 */
package co.belnetra.platform.common.plugin;

import android.util.Log;

import co.belnetra.platform.common.DownloadServiceHelperInterface;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova plugin that exposes DownloadServiceHelperInterface objects to JavaScript through integer
 * handles. A handle comes from Handles.register, and the object stays reachable from the static map
 * until "__js_destroy__" removes it.
 */
public class DownloadServiceHelperInterfaceProxy extends CordovaPlugin {

    /**
     * One static map shared by every instance of this plugin and by toJSON callers elsewhere. Keys
     * are handles and values are the live native objects.
     */
    public final static Map<Integer, DownloadServiceHelperInterface> references = new HashMap();

    public static DownloadServiceHelperInterface fromJSON(CordovaWebView webView, final int input) {
        // Returns null for a handle that was never registered or was already destroyed. Each
        // action turns that null into an error.
        return references.get(input);
    }

    static int toJSON(DownloadServiceHelperInterface input) {
        return Handles.register(references, input);
    }

    static void destroyJSON(final int ref) {
        // Removing an unknown handle does nothing, so destroying twice is harmless.
        references.remove(ref);
    }

    public boolean execute(String action, JSONArray inputs, final CallbackContext callbackContext) throws JSONException {
        if ("start".equals(action)) {
            try {
                // fromJSON is static, and webView is the plugin's inherited field, which the
                // lookup ignores. A missing or non-numeric inputs[0] throws JSONException, which
                // the catch below reports.
                final DownloadServiceHelperInterface self = this.fromJSON(webView, inputs.getInt(0));
                if (self == null) {
                    // The message includes the whole argument array, so an input of [7] gives
                    // "invalid object reference [7]".
                    throw new RuntimeException("invalid object reference " + inputs.toString());
                }
                self.start();
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(result);
            } catch (Exception ex) {
                Log.e("PluginManager", "Error in plugin", ex);
                // getMessage can be null for some exceptions, in which case the page gets an error
                // with no text.
                callbackContext.error(ex.getMessage());
            }
            // The method returns true even after a failure, because the callback has already been
            // answered. Returning false would make Cordova treat the action as unknown.
            return true;
        } else if ("set_requirements".equals(action)) {
            try {
                final DownloadServiceHelperInterface self = this.fromJSON(webView, inputs.getInt(0));
                if (self == null) {
                    throw new RuntimeException("invalid object reference " + inputs.toString());
                }
                // inputs[1] is passed through unchanged, and its meaning is up to the helper
                // implementation.
                self.setRequirements(inputs.getInt(1));
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(result);
            } catch (Exception ex) {
                Log.e("PluginManager", "Error in plugin", ex);
                callbackContext.error(ex.getMessage());
            }
            return true;
        } else if ("get_max_parallel_downloads".equals(action)) {
            try {
                final DownloadServiceHelperInterface self = this.fromJSON(webView, inputs.getInt(0));
                if (self == null) {
                    throw new RuntimeException("invalid object reference " + inputs.toString());
                }
                int result1 = self.getMaxParallelDownloads();
                // The int is placed in the OK result so the page receives it as a number.
                PluginResult result = new PluginResult(PluginResult.Status.OK, result1);
                callbackContext.sendPluginResult(result);
            } catch (Exception ex) {
                Log.e("PluginManager", "Error in plugin", ex);
                callbackContext.error(ex.getMessage());
            }
            return true;
        } else if ("set_max_parallel_downloads".equals(action)) {
            try {
                final DownloadServiceHelperInterface self = this.fromJSON(webView, inputs.getInt(0));
                if (self == null) {
                    throw new RuntimeException("invalid object reference " + inputs.toString());
                }
                self.setMaxParallelDownloads(inputs.getInt(1));
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(result);
            } catch (Exception ex) {
                Log.e("PluginManager", "Error in plugin", ex);
                callbackContext.error(ex.getMessage());
            }
            return true;
        } else if ("resume_downloads".equals(action)) {
            try {
                final DownloadServiceHelperInterface self = this.fromJSON(webView, inputs.getInt(0));
                if (self == null) {
                    throw new RuntimeException("invalid object reference " + inputs.toString());
                }
                self.resumeDownloads();
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(result);
            } catch (Exception ex) {
                Log.e("PluginManager", "Error in plugin", ex);
                callbackContext.error(ex.getMessage());
            }
            return true;
        } else if ("pause_downloads".equals(action)) {
            try {
                final DownloadServiceHelperInterface self = this.fromJSON(webView, inputs.getInt(0));
                if (self == null) {
                    throw new RuntimeException("invalid object reference " + inputs.toString());
                }
                self.pauseDownloads();
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(result);
            } catch (Exception ex) {
                Log.e("PluginManager", "Error in plugin", ex);
                callbackContext.error(ex.getMessage());
            }
            return true;
        } else if ("add_conditions_changed_listener".equals(action)) {
            try {
                final DownloadServiceHelperInterface self = this.fromJSON(webView, inputs.getInt(0));
                if (self == null) {
                    throw new RuntimeException("invalid object reference " + inputs.toString());
                }
                // Each add builds a new wrapper around the page handle in inputs[1]. No registry
                // here tracks these wrappers, so only the helper keeps them alive.
                self.addConditionsChangedListener(DownloadServiceConditionsChangedListenerProxy.fromJSON(webView, inputs.getInt(1)));
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                // The context is finished by this single OK result.
                result.setKeepCallback(false);
                callbackContext.sendPluginResult(result);
            } catch (Exception ex) {
                Log.e("PluginManager", "Error in plugin", ex);
                callbackContext.error(ex.getMessage());
            }
            return true;
        } else if ("remove_conditions_changed_listener".equals(action)) {
            try {
                final DownloadServiceHelperInterface self = this.fromJSON(webView, inputs.getInt(0));
                if (self == null) {
                    throw new RuntimeException("invalid object reference " + inputs.toString());
                }
                // The wrapper built here is a different object from the one added. The helper can
                // match it only through the ref-based equals of the wrapper class.
                self.removeConditionsChangedListener(DownloadServiceConditionsChangedListenerProxy.fromJSON(webView, inputs.getInt(1)));
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                result.setKeepCallback(false);
                callbackContext.sendPluginResult(result);
            } catch (Exception ex) {
                Log.e("PluginManager", "Error in plugin", ex);
                callbackContext.error(ex.getMessage());
            }
            return true;
        } else if ("set_download_icon".equals(action)) {
            try {
                final DownloadServiceHelperInterface self = this.fromJSON(webView, inputs.getInt(0));
                if (self == null) {
                    throw new RuntimeException("invalid object reference " + inputs.toString());
                }
                // The int in inputs[1] is forwarded as is. Nothing here checks it.
                self.setDownloadIcon(inputs.getInt(1));
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(result);
            } catch (Exception ex) {
                Log.e("PluginManager", "Error in plugin", ex);
                callbackContext.error(ex.getMessage());
            }
            return true;
        } else if ("__js_destroy__".equals(action)) {
            // No result is sent on callbackContext for this action. A bad inputs[0] throws
            // JSONException out of execute, because this branch has no try.
            this.destroyJSON(inputs.getInt(0));
            return true;
        }
        // Unknown action names return false so that Cordova can report them as not handled.
        return false;
    }
}
