/*
 * Lets JavaScript create and drive native SmptettFetcher objects through Cordova. The "factory"
 * action creates a fetcher, stores it in the static references map under an integer key and
 * returns that key. JavaScript passes the key back as args[0] on every later action. Each action
 * looks the key up, calls the matching fetcher method with the remaining args and answers through
 * the callback, with either an OK result or the exception message. "__js_destroy__" drops the key,
 * so a key is usable only between factory and destroy.
 */
package co.belnetra.platform.common.plugin;

import android.util.Log;

import co.belnetra.platform.common.SmptettFetcher;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmptettFetcherProxy extends CordovaPlugin {
    /**
     * Static, so every instance of the plugin shares it. An entry stays until __js_destroy__
     * removes it, and the map holds a reference to each fetcher for that long.
     */
    public final static Map<Integer, SmptettFetcher> references =  new HashMap<>();

    /**
     * webView is not used here. The lookup returns null for a key that was never issued or has
     * already been destroyed, and each action turns that null into an "invalid object reference"
     * error.
     */
    public static SmptettFetcher fromJSON(CordovaWebView webView, int ref){
        return references.get(ref);
    }

    /**
     * The key comes from Handles.register, so registering the same object again gives the same key
     * and a single entry.
     */
    static int toJSON(SmptettFetcher object){
        return Handles.register(references, object);
    }

    /**
     * Removing a key that is not present has no effect, so a second destroy of the same key
     * changes nothing.
     */
    static void destroyJSON(int ref){
        references.remove(ref);
    }

    @Override
    public boolean execute(String method, JSONArray args, CallbackContext callback) throws JSONException {
        if("factory".equals(method)){
            try {
                // args[0] goes to FetcherStateDelegateProxy.fromJSON. The new fetcher's key is
                // sent back as an integer, and the callback is closed.
                PluginResult r = new PluginResult(PluginResult.Status.OK, toJSON(SmptettFetcher.factory(FetcherStateDelegateProxy.fromJSON(webView, args.getInt(0)))));
                r.setKeepCallback(false);
                callback.sendPluginResult(r);
            } catch(Exception e){
                Log.e("PluginManager", "Error in plugin", e);
                callback.error(e.getMessage());
            }
            return true;
        }
        if("state".equals(method)){
            try {
                SmptettFetcher that = fromJSON(webView, args.getInt(0));
                // The check runs inside the try, so a stale key reaches JavaScript as an error
                // that quotes the full args, e.g. args [7] gives "invalid object reference [7]".
                if (that == null) throw new RuntimeException("invalid object reference " + args.toString());

                // FetcherStateProxy converts the state to a string, which is sent back as a string
                // result.
                String r = FetcherStateProxy.toJSON(that.state());
                callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, r));
            } catch(Exception e){
                Log.e("PluginManager", "Error in plugin", e);
                callback.error(e.getMessage());
            }
            return true;
        }
        if("prepare".equals(method)){
            try {
                SmptettFetcher that = fromJSON(webView, args.getInt(0));
                if (that == null) throw new RuntimeException("invalid object reference " + args.toString());

                // A missing args[1] throws JSONException, which the catch reports like any other
                // failure.
                that.prepare(args.getString(1));
                callback.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch(Exception e){
                Log.e("PluginManager", "Error in plugin", e);
                callback.error(e.getMessage());
            }
            return true;
        }
        if("prepare_with_manifest".equals(method)){
            try {
                SmptettFetcher that = fromJSON(webView, args.getInt(0));
                if (that == null) throw new RuntimeException("invalid object reference " + args.toString());

                // Takes two string args, args[1] then args[2], in that order.
                that.prepareWithManifest(args.getString(1), args.getString(2));
                callback.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch(Exception e){
                Log.e("PluginManager", "Error in plugin", e);
                callback.error(e.getMessage());
            }
            return true;
        }
        if("support".equals(method)){
            try {
                SmptettFetcher that = fromJSON(webView, args.getInt(0));
                if (that == null) throw new RuntimeException("invalid object reference " + args.toString());

                // The boolean answer is sent back as a boolean result rather than a plain OK.
                boolean r = that.support(args.getString(1));
                callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, r));
            } catch(Exception e){
                Log.e("PluginManager", "Error in plugin", e);
                callback.error(e.getMessage());
            }
            return true;
        }
        if("enable".equals(method)){
            try {
                SmptettFetcher that = fromJSON(webView, args.getInt(0));
                if (that == null) throw new RuntimeException("invalid object reference " + args.toString());

                // args[1] is read as a string and args[2] as a long. Only a bare OK is sent back.
                that.enable(args.getString(1), args.getLong(2));
                callback.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch(Exception e){
                Log.e("PluginManager", "Error in plugin", e);
                callback.error(e.getMessage());
            }
            return true;
        }
        if("disable".equals(method)){
            try {
                SmptettFetcher that = fromJSON(webView, args.getInt(0));
                if (that == null) throw new RuntimeException("invalid object reference " + args.toString());

                that.disable();
                callback.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch(Exception e){
                Log.e("PluginManager", "Error in plugin", e);
                callback.error(e.getMessage());
            }
            return true;
        }
        if("enabled".equals(method)){
            try {
                SmptettFetcher that = fromJSON(webView, args.getInt(0));
                if (that == null) throw new RuntimeException("invalid object reference " + args.toString());

                boolean r = that.enabled();
                callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, r));
            } catch(Exception e){
                Log.e("PluginManager", "Error in plugin", e);
                callback.error(e.getMessage());
            }
            return true;
        }
        if("fetch_subtitle".equals(method)){
            try {
                SmptettFetcher that = fromJSON(webView, args.getInt(0));
                if (that == null) throw new RuntimeException("invalid object reference " + args.toString());

                // args[1] is read as a long. SmptettSubtitleProxy turns the returned subtitle into
                // a JSON object, with its bitmap as base64 text.
                JSONObject r = SmptettSubtitleProxy.toJSON(that.fetchSubtitle(args.getLong(1)));
                callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, r));
            } catch(Exception e){
                Log.e("PluginManager", "Error in plugin", e);
                callback.error(e.getMessage());
            }
            return true;
        }
        if("__js_destroy__".equals(method)){
            // This runs outside any try, so a missing args[0] throws JSONException out of execute.
            // On success no result is sent to the callback at all.
            destroyJSON(args.getInt(0));
            return true;
        }
        return false;
    }
}
