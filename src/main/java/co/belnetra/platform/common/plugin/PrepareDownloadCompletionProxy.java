/*
 * Lets the page complete a native PrepareDownloadCompletion by ref. Native code registers the
 * completion with toJSON and passes the ref to the page. The page later invokes
 * "on_download_prepared" with that ref plus an optional result and error, then releases the ref
 * with "__js_destroy__". Until that release, the static references map holds the completion.
 */
package co.belnetra.platform.common.plugin;

import android.util.Log;

import co.belnetra.platform.common.PrepareDownloadCompletion;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class PrepareDownloadCompletionProxy extends CordovaPlugin {
    public static final Map<Integer, PrepareDownloadCompletion> references = new HashMap<>();

    public static PrepareDownloadCompletion fromJSON(CordovaWebView webView, int ref) {
        return references.get(ref);
    }

    static int toJSON(PrepareDownloadCompletion interface_) {
        return Handles.register(references, interface_);
    }

    static void destroyJSON(int ref) {
        references.remove(ref);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if ("on_download_prepared".equals(action)) {
            try {
                PrepareDownloadCompletion instance = fromJSON(webView, args.getInt(0));
                if (instance == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                // args[1] and args[2] are each optional: a JSON null becomes a Java null,
                // otherwise DownloadPreparedInfoProxy or BelnetraErrorProxy parses the object. A
                // parse failure throws JSONException, which is caught below and sent as an error.
                instance.onDownloadPrepared(args.isNull(1) ? null : DownloadPreparedInfoProxy.fromJSON(args.getJSONObject(1)), args.isNull(2) ? null : BelnetraErrorProxy.fromJSON(args.getJSONObject(2)));
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(pluginResult);
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if ("__js_destroy__".equals(action)) { // Internal function to release the object ref held for JS
            // Destroying does not invoke the completion. If the page destroys first, a later
            // on_download_prepared with that ref fails as an invalid object reference.
            destroyJSON(args.getInt(0));
            return true;
        }
        return false;
    }

}
