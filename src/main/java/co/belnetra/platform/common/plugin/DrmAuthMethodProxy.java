/*
 * Dispatches the Cordova action "get_request" to a DrmAuthMethod found by the handle in inputs[0].
 * It decodes three arguments through other proxies: a key system id string, a plain string, and a
 * license-request-info JSON object. It passes them to getRequest and registers the returned
 * DrmAuthMethodRequest in DrmAuthMethodRequestProxy's map. The page receives the new handle, which
 * it uses on that other plugin. "__js_destroy__" frees handles of this plugin only.
 */
package co.belnetra.platform.common.plugin;

import android.util.Log;

import co.belnetra.platform.common.DrmAuthMethod;
import co.belnetra.platform.common.DrmAuthMethodRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova plugin that exposes DrmAuthMethod objects to JavaScript under integer handles from
 * Handles.register. Entries stay in the static map until "__js_destroy__".
 */
public class DrmAuthMethodProxy extends CordovaPlugin {

    /**
     * Handles issued by toJSON, shared statically across plugin instances until "__js_destroy__"
     * removes them.
     */
    public final static Map<Integer, DrmAuthMethod> references = new HashMap();

    public static DrmAuthMethod fromJSON(CordovaWebView webView, final int input) {
        return references.get(input);
    }

    static int toJSON(DrmAuthMethod input) {
        return Handles.register(references, input);
    }

    static void destroyJSON(final int ref) {
        references.remove(ref);
    }

    public boolean execute(String action, JSONArray inputs, final CallbackContext callbackContext) throws JSONException {
        if ("get_request".equals(action)) {
            try {
                final DrmAuthMethod self = this.fromJSON(webView, inputs.getInt(0));
                if (self == null) {
                    throw new RuntimeException("invalid object reference " + inputs.toString());
                }
                // A failure in any argument proxy, such as an unknown key system string or a
                // missing inputs[3], is caught below and sent to the page as an error.
                DrmAuthMethodRequest result1 = self.getRequest(KeySystemIdProxy.fromJSON(inputs.getString(1)), inputs.getString(2), DrmLicenseRequestInfoProxy.fromJSON(inputs.getJSONObject(3)));
                // The returned request now stays in DrmAuthMethodRequestProxy.references until the
                // page destroys it through that plugin, so every get_request call adds one entry
                // there.
                int result = DrmAuthMethodRequestProxy.toJSON(result1);
                PluginResult successResult = new PluginResult(PluginResult.Status.OK, result);
                callbackContext.sendPluginResult(successResult);
            } catch (Exception ex) {
                Log.e("PluginManager", "Error in plugin", ex);
                callbackContext.error(ex.getMessage());
            }
            return true;
        } else if ("__js_destroy__".equals(action)) {
            // This branch answers nothing on the callback and has no try, so a non-numeric handle
            // throws out of execute.
            this.destroyJSON(inputs.getInt(0));
            return true;
        }
        return false;
    }
}
