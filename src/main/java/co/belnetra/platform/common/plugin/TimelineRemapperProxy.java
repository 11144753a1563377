/*
 * Lets JavaScript call a TimelineRemapper held natively under an integer handle, using the same
 * registry-and-dispatch pattern as the other plugin proxies. TimeInfo arguments are decoded with
 * TimeInfoProxy.fromJSON before the call. A returned TimeInfo is encoded with
 * TimeInfoProxy.toJSON, and positions come back as plain longs. "__js_destroy__" drops the handle,
 * so later calls with it fail as an invalid reference.
 */
package co.belnetra.platform.common.plugin;

import android.util.Log;

import co.belnetra.platform.common.TimelineRemapper;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimelineRemapperProxy extends CordovaPlugin {
    /**
     * Static and shared by all plugin instances. An entry stays until "__js_destroy__" removes it.
     */
    public final static Map<Integer, TimelineRemapper> references = new HashMap<>();

    /**
     * The web view is not used. An unknown handle gives null, and each action rejects that.
     */
    public static TimelineRemapper fromJSON(CordovaWebView webView, int ref) {
        return references.get(ref);
    }

    /**
     * The handle is the object's hashCode, or the next value not held by another object, so
     * registering the same object twice returns the same handle.
     */
    static int toJSON(TimelineRemapper obj) {
        return Handles.register(references, obj);
    }

    /**
     * Removing an absent handle has no effect.
     */
    static void destroyJSON(int ref) {
        references.remove(ref);
    }

    /**
     * Known actions return true whatever happens, since their errors go through callbackContext.
     * Unknown actions return false.
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if("get_time_info".equals(action)) {
            try {
                TimelineRemapper nativeRef = fromJSON(this.webView, args.getInt(0));
                if(nativeRef == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                // args[1] must be a TimeInfo JSON object. A malformed one throws JSONException
                // inside the try and is reported as an error.
                JSONObject ret0obj = TimeInfoProxy.toJSON(nativeRef.getTimeInfo(TimeInfoProxy.fromJSON(args.getJSONObject(1))));
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ret0obj));
            } catch (Exception ex) {
                Log.e("PluginManager", "Error in plugin", ex);
                callbackContext.error(ex.getMessage());
            }
            return true;
        }
        else if("get_seek_position_for_content_position".equals(action)) {
            try {
                TimelineRemapper nativeRef = fromJSON(this.webView, args.getInt(0));
                if(nativeRef == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                // args[1] is read as a long content position, and the remapped seek position is
                // returned as a long.
                long ret0obj = nativeRef.getSeekPositionForContentPosition(args.getLong(1));
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ret0obj));
            } catch (Exception ex) {
                Log.e("PluginManager", "Error in plugin", ex);
                callbackContext.error(ex.getMessage());
            }
            return true;
        }
        else if("get_seek_position".equals(action)) {
            try {
                TimelineRemapper nativeRef = fromJSON(this.webView, args.getInt(0));
                if(nativeRef == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                // Takes the current TimeInfo in args[1] and a long in args[2]. Both are required,
                // and a missing one is reported through the error callback.
                long ret0obj = nativeRef.getSeekPosition(TimeInfoProxy.fromJSON(args.getJSONObject(1)), args.getLong(2));
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ret0obj));
            } catch (Exception ex) {
                Log.e("PluginManager", "Error in plugin", ex);
                callbackContext.error(ex.getMessage());
            }
            return true;
        }
        else if("__js_destroy__".equals(action)) {
            // No result is sent. A missing or non-numeric handle throws out of execute, because
            // this branch has no try.
            destroyJSON(args.getInt(0));
            return true;
        }

        // Cordova treats false as an invalid action.
        return false;
    }
}
