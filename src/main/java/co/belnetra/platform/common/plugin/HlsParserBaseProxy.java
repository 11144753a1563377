/*
 * Exposes HlsParserBase to a Cordova JavaScript layer through integer handles. The factory action
 * creates a parser and registers it in the static references map. parse_data looks the parser up
 * by handle and returns the parsed playlist as JSON, and __js_destroy__ drops the handle. A handle
 * is valid from factory until __js_destroy__, and the map keeps its parser reachable until then.
 */
package co.belnetra.platform.common.plugin;

import android.util.Base64;
import android.util.Log;

import co.belnetra.platform.common.HlsParserBase;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HlsParserBaseProxy extends CordovaPlugin {

    /**
     * Static, so every instance of this plugin shares one handle-to-parser table.
     */
    public static final Map<Integer, HlsParserBase> references = new HashMap<>();

    /**
     * The webView argument is not consulted. An unknown or already removed handle gives null,
     * which parse_data checks before use.
     */
    public static HlsParserBase fromJSON(CordovaWebView webView, int ref) {
        return references.get(ref);
    }

    /**
     * The handle comes from Handles.register. Registering the same object again returns the same
     * handle.
     */
    static int toJSON(HlsParserBase obj) {
        return Handles.register(references, obj);
    }

    static void destroyJSON(int ref) {
        references.remove(ref);
    }

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        if ("factory".equals(action)) {
            try {
                {
                    int ref = toJSON(HlsParserBase.factory());
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ref));
                }
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if ("parse_data".equals(action)) {
            try {
                {
                    HlsParserBase callee = fromJSON(webView, data.getInt(0));
                    if (callee == null) {
                        throw new RuntimeException("invalid object reference " + data.toString());
                    }
                    // data[1] holds the input bytes as Base64 text. The parsed HlsPlaylist goes
                    // back as the object built by HlsPlaylistProxy.toJSON.
                    JSONObject jsonResult = HlsPlaylistProxy.toJSON(callee.parseData(Base64.decode(data.getString(1), Base64.DEFAULT)));
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResult));
                }
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if ("__js_destroy__".equals(action)) {
            // No result is sent to the callback. This read sits outside any try, so a bad argument
            // throws JSONException out of execute. Removing an unknown handle has no effect.
            destroyJSON(data.getInt(0));
            return true;
        }
        return false;
    }

}
