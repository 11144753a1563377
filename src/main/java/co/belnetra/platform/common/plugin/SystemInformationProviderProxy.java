/*
 * Exposes SystemInformationProvider objects to JavaScript as a Cordova plugin. Native objects are
 * kept in a static map under integer handles. Each call names an action, and args[0] holds the
 * handle. execute looks up the object, calls the matching method, converts its result through the
 * value proxies and answers with an OK result or an error message. An object must be registered
 * through toJSON before JavaScript can call it. After "__js_destroy__" removes its handle, later
 * calls fail with "invalid object reference".
 */
package co.belnetra.platform.common.plugin;

import android.util.Log;

import co.belnetra.platform.common.SystemInformationProvider;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemInformationProviderProxy extends CordovaPlugin {
    /**
     * Static, so a handle stays valid across plugin instances and web views until destroyJSON
     * removes it.
     */
    public final static Map<Integer, SystemInformationProvider> references = new HashMap<>();

    /**
     * The web view argument is ignored. An unknown or destroyed handle yields null, which every
     * action turns into an error.
     */
    public static SystemInformationProvider fromJSON(CordovaWebView webView, int ref) {
        return references.get(ref);
    }

    /**
     * Registers the object under a handle from Handles.register and gives it to JavaScript.
     * Registering the same object again yields the same handle.
     */
    static int toJSON(SystemInformationProvider obj) {
        return Handles.register(references, obj);
    }

    /**
     * Removing a handle that is not in the map does nothing.
     */
    static void destroyJSON(int ref) {
        references.remove(ref);
    }

    /**
     * Each known action returns true even when it fails, because the failure is reported through
     * callbackContext.error. Only an unrecognised action returns false, which Cordova reports as
     * an invalid action.
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if("fetch_device".equals(action)) {
            try {
                // A missing or non-numeric args[0] makes getInt throw inside the try, so it is
                // reported through the error callback like any other failure.
                SystemInformationProvider nativeRef = fromJSON(this.webView, args.getInt(0));
                if(nativeRef == null) {
                    // The whole argument array is put in the message, so the bad handle can be
                    // seen in the log and in the JavaScript error.
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                // The returned device object is converted through ReportDeviceProxy, and that JSON
                // object is the callback payload.
                JSONObject ret0obj = ReportDeviceProxy.toJSON(nativeRef.fetchDevice());
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ret0obj));
            } catch (Exception ex) {
                Log.e("PluginManager", "Error in plugin", ex);
                callbackContext.error(ex.getMessage());
            }
            return true;
        }
        else if("fetch_connection".equals(action)) {
            try {
                SystemInformationProvider nativeRef = fromJSON(this.webView, args.getInt(0));
                if(nativeRef == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                // The connection value goes back as a string from ReportConnectionProxy, not as a
                // JSON object.
                String ret0obj = ReportConnectionProxy.toJSON(nativeRef.fetchConnection());
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ret0obj));
            } catch (Exception ex) {
                Log.e("PluginManager", "Error in plugin", ex);
                callbackContext.error(ex.getMessage());
            }
            return true;
        }
        else if("fetch_version".equals(action)) {
            try {
                SystemInformationProvider nativeRef = fromJSON(this.webView, args.getInt(0));
                if(nativeRef == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                // The version object is converted through ApplicationVersionProxy.
                JSONObject ret0obj = ApplicationVersionProxy.toJSON(nativeRef.fetchVersion());
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ret0obj));
            } catch (Exception ex) {
                Log.e("PluginManager", "Error in plugin", ex);
                callbackContext.error(ex.getMessage());
            }
            return true;
        }
        else if("fetch_untamperable_info".equals(action)) {
            try {
                SystemInformationProvider nativeRef = fromJSON(this.webView, args.getInt(0));
                if(nativeRef == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                JSONObject ret0obj = UntamperableInfoProxy.toJSON(nativeRef.fetchUntamperableInfo());
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ret0obj));
            } catch (Exception ex) {
                Log.e("PluginManager", "Error in plugin", ex);
                callbackContext.error(ex.getMessage());
            }
            return true;
        }
        else if("fetch_location".equals(action)) {
            try {
                SystemInformationProvider nativeRef = fromJSON(this.webView, args.getInt(0));
                if(nativeRef == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                // Unlike the other fetch actions, the result is wrapped straight into a JSONObject
                // instead of going through a value proxy.
                JSONObject ret0obj = new JSONObject(nativeRef.fetchLocation());
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ret0obj));
            } catch (Exception ex) {
                Log.e("PluginManager", "Error in plugin", ex);
                callbackContext.error(ex.getMessage());
            }
            return true;
        }
        else if("fetch_locale".equals(action)) {
            try {
                SystemInformationProvider nativeRef = fromJSON(this.webView, args.getInt(0));
                if(nativeRef == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                // The locale string is sent back unchanged.
                String ret0obj = nativeRef.fetchLocale();
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ret0obj));
            } catch (Exception ex) {
                Log.e("PluginManager", "Error in plugin", ex);
                callbackContext.error(ex.getMessage());
            }
            return true;
        }
        else if("format_iso8601date".equals(action)) {
            try {
                SystemInformationProvider nativeRef = fromJSON(this.webView, args.getInt(0));
                if(nativeRef == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                // args[1] is read as a long. A JavaScript number with a fraction is coerced, and a
                // missing value throws and is reported as an error.
                String ret0obj = nativeRef.formatIso8601date(args.getLong(1));
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ret0obj));
            } catch (Exception ex) {
                Log.e("PluginManager", "Error in plugin", ex);
                callbackContext.error(ex.getMessage());
            }
            return true;
        }
        else if("save_nonce".equals(action)) {
            try {
                SystemInformationProvider nativeRef = fromJSON(this.webView, args.getInt(0));
                if(nativeRef == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                // Both string arguments are required. On success an OK result with no payload is
                // sent.
                nativeRef.saveNonce(args.getString(1), args.getString(2));
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch (Exception ex) {
                Log.e("PluginManager", "Error in plugin", ex);
                callbackContext.error(ex.getMessage());
            }
            return true;
        }
        else if("verify_nonce".equals(action)) {
            try {
                SystemInformationProvider nativeRef = fromJSON(this.webView, args.getInt(0));
                if(nativeRef == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                // The boolean result is sent as an OK payload, so a failed check still resolves
                // with false rather than an error.
                boolean ret0obj = nativeRef.verifyNonce(args.getString(1), args.getString(2));
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ret0obj));
            } catch (Exception ex) {
                Log.e("PluginManager", "Error in plugin", ex);
                callbackContext.error(ex.getMessage());
            }
            return true;
        }
        else if("__js_destroy__".equals(action)) {
            // This is outside any try, so a bad handle argument throws JSONException out of
            // execute instead of reaching callbackContext. On success no result is sent.
            destroyJSON(args.getInt(0));
            return true;
        }

        // Unknown action names fall through to false.
        return false;
    }
}
