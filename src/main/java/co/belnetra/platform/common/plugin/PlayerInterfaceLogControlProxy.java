/*
 * Exposes a log-control object to JavaScript through Cordova. Native code registers the object and
 * gives JS an integer handle, and JS passes that handle as the first argument of every action.
 * execute looks the handle up in the static map, which all instances of the plugin share. It
 * converts any further JSON arguments with the matching proxy, calls the object, and reports OK or
 * an error on the callback.
 */
package co.belnetra.platform.common.plugin;

import android.util.Log;

import co.belnetra.platform.common.PlayerInterfaceLogControl;
import co.belnetra.platform.common.PlayerLogLevel;
import co.belnetra.platform.common.PlayerLogModule;

import com.dorberel.djinni.JSONArrayIterator;
import com.dorberel.djinni.MapperIterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class PlayerInterfaceLogControlProxy extends CordovaPlugin {
    public static final Map<Integer, PlayerInterfaceLogControl> references = new HashMap<Integer, PlayerInterfaceLogControl>();

    public static PlayerInterfaceLogControl fromJSON(CordovaWebView cordovaWebView, int reference) {
        // Yields null when the handle was never registered or has already been removed by
        // destroyJSON; each action below turns that null into an error.
        return references.get(reference);
    }
    
    /**
     * The key comes from Handles.register, so registering the same object again returns the same
     * handle and still leaves a single entry.
     */
    static int toJSON(PlayerInterfaceLogControl objectToSerialize) {
        return Handles.register(references, objectToSerialize);
    }
    
    static void destroyJSON(int reference) {
        // HashMap.remove on an absent key changes nothing, so destroying the same handle twice has
        // no further effect and later lookups of it return null.
        references.remove(reference);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if ("set_log_level".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInterfaceLogControl that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    // The message carries the whole argument array; for example, get_log_level
                    // with args [7] after handle 7 was destroyed reports "invalid object reference
                    // [7]" through the catch below.
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                // Converted only after the handle check, so an unknown handle is reported even
                // when the level string is also bad, and setLogLevel is never reached if this
                // conversion throws.
                PlayerLogLevel level = PlayerLogLevelProxy.fromJSON(args.getString(1));

                // Perform the desired operation.
                that.setLogLevel(level);

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                // Every failure in the try, including a JSONException from a missing or mistyped
                // argument, ends here as an error callback; the branch still returns true, so
                // Cordova treats the action as handled.
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("get_log_level".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInterfaceLogControl that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }

                // Perform the desired operation.
                PlayerLogLevel value = that.getLogLevel();
                // The level goes back to JS as the String produced by PlayerLogLevelProxy.
                String retVal = PlayerLogLevelProxy.toJSON(value);

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, retVal));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("enable_log_for_modules".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInterfaceLogControl that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                // The whole array is converted before enableLogForModules runs, so one bad element
                // fails the call without passing a partial list; an empty array passes an empty
                // list.
                ArrayList<PlayerLogModule> logModules = MapperIterator.mapToArrayList(new JSONArrayIterator<>(args.getJSONArray(1)), PlayerLogModuleProxy::fromJSON);

                // Perform the desired operation.
                that.enableLogForModules(logModules);

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("disable_log_for_modules".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInterfaceLogControl that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                ArrayList<PlayerLogModule> logModules = MapperIterator.mapToArrayList(new JSONArrayIterator<>(args.getJSONArray(1)), PlayerLogModuleProxy::fromJSON);

                // Perform the desired operation.
                that.disableLogForModules(logModules);

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("__js_destroy__".equals(action)) {
            // Outside any try: a bad or missing handle argument throws JSONException out of
            // execute instead of going through callbackContext.error, and success sends no result.
            destroyJSON(args.getInt(0));
            return true;
        }
        // Returning false tells Cordova this plugin does not know the action name.
        return false;
    }
}
