/*
 * Lets JavaScript create and drive native StreamIdentifier objects through Cordova, using the same
 * integer-key scheme. "factory" wraps args[0] as a JavaScript delegate, builds an identifier
 * around it and returns the identifier's key. "guess" and "cancel" look that key up from args[0]
 * and call the object, sending back a bare OK. "__js_destroy__" removes the key, after which
 * further actions with it fail.
 */
package co.belnetra.platform.common.plugin;

import android.util.Log;

import co.belnetra.platform.common.StreamIdentifier;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class StreamIdentifierProxy extends CordovaPlugin {
    /**
     * Static, so every instance of the plugin shares it. An entry stays until __js_destroy__
     * removes it.
     */
    public final static Map<Integer, StreamIdentifier> references =  new HashMap<>();

    public static StreamIdentifier fromJSON(CordovaWebView webView, int ref){
        return references.get(ref);
    }

    /**
     * Keyed by Handles.register, so the same object always maps to the same key.
     */
    static int toJSON(StreamIdentifier object){
        return Handles.register(references, object);
    }

    static void destroyJSON(int ref){
        references.remove(ref);
    }

    @Override
    public boolean execute(String method, JSONArray args, CallbackContext callback) throws JSONException {
        if("factory".equals(method)){
            try {
                // args[0] is wrapped as the ref of a JavaScript delegate. The new identifier's key
                // is sent back, and the callback is closed.
                PluginResult r = new PluginResult(PluginResult.Status.OK, toJSON(StreamIdentifier.factory(StreamIdentifierDelegateProxy.fromJSON(webView, args.getInt(0)))));
                r.setKeepCallback(false);
                callback.sendPluginResult(r);
            } catch(Exception e){
                Log.e("PluginManager", "Error in plugin", e);
                callback.error(e.getMessage());
            }
            return true;
        }
        if("guess".equals(method)){
            try {
                StreamIdentifier that = fromJSON(webView, args.getInt(0));
                // An unknown or destroyed key fails here and comes back as an error that quotes
                // the full args text.
                if (that == null) throw new RuntimeException("invalid object reference " + args.toString());

                // args[1] is the only input. The result carries no value from the call, only OK or
                // the error message.
                that.guess(args.getString(1));
                callback.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch(Exception e){
                Log.e("PluginManager", "Error in plugin", e);
                callback.error(e.getMessage());
            }
            return true;
        }
        if("cancel".equals(method)){
            try {
                StreamIdentifier that = fromJSON(webView, args.getInt(0));
                if (that == null) throw new RuntimeException("invalid object reference " + args.toString());

                // Only the key in args[0] is used, and any further args are ignored.
                that.cancel();
                callback.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch(Exception e){
                Log.e("PluginManager", "Error in plugin", e);
                callback.error(e.getMessage());
            }
            return true;
        }
        if("__js_destroy__".equals(method)){
            // This runs outside any try, so a missing args[0] throws JSONException from execute.
            // On success no result is sent to the callback.
            destroyJSON(args.getInt(0));
            return true;
        }
        return false;
    }
}
