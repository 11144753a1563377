/*
 * Exposes DrmAuthMethodRegister objects to the page under integer handles kept in a static map.
 * The one action, "register_drm_auth_method", resolves the register from inputs[0]. It resolves a
 * DrmAuthMethod from inputs[2] in DrmAuthMethodProxy's map and passes that method with the string
 * in inputs[1]. A DrmAuthMethod handle is therefore first obtained from DrmAuthMethodProxy before
 * it can be registered here.
 */
package co.belnetra.platform.common.plugin;

import android.util.Log;

import co.belnetra.platform.common.DrmAuthMethodRegister;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class DrmAuthMethodRegisterProxy extends CordovaPlugin {

    /**
     * Static handle-to-object map filled by toJSON and emptied only by "__js_destroy__".
     */
    public final static Map<Integer, DrmAuthMethodRegister> references = new HashMap();

    public static DrmAuthMethodRegister fromJSON(CordovaWebView webView, final int input) {
        // Yields null for a handle that is unknown or already destroyed.
        return references.get(input);
    }

    static int toJSON(DrmAuthMethodRegister input) {
        return Handles.register(references, input);
    }

    static void destroyJSON(final int ref) {
        references.remove(ref);
    }

    public boolean execute(String action, JSONArray inputs, final CallbackContext callbackContext) throws JSONException {
        if ("register_drm_auth_method".equals(action)) {
            try {
                final DrmAuthMethodRegister self = this.fromJSON(webView, inputs.getInt(0));
                if (self == null) {
                    throw new RuntimeException("invalid object reference " + inputs.toString());
                }
                // Only the register handle is checked for null. An unknown DrmAuthMethod handle in
                // inputs[2] yields null, which is passed on to registerDrmAuthMethod as is.
                self.registerDrmAuthMethod(inputs.getString(1), DrmAuthMethodProxy.fromJSON(webView, inputs.getInt(2)));
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                // The callback is closed after success; no later results are sent on it.
                result.setKeepCallback(false);
                callbackContext.sendPluginResult(result);
            } catch (Exception ex) {
                Log.e("PluginManager", "Error in plugin", ex);
                callbackContext.error(ex.getMessage());
            }
            return true;
        } else if ("__js_destroy__".equals(action)) {
            // Frees the register handle without sending any result on the callback.
            this.destroyJSON(inputs.getInt(0));
            return true;
        }
        return false;
    }
}
