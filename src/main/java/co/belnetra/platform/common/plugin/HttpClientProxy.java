/*
 * Exposes HttpClient to a Cordova JavaScript layer through integer handles kept in the static
 * references map. Every action except __js_destroy__ takes the client handle as data[0] and
 * answers with an error callback if it is unknown. Request actions also read a request object at
 * data[1] and handler handles at data[2] and data[3]. No action here creates a client; handles
 * enter the map only through the package-private toJSON.
 */
package co.belnetra.platform.common.plugin;

import android.util.Log;

import co.belnetra.platform.common.HttpClient;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientProxy extends CordovaPlugin {

    /**
     * Static, so all instances of this plugin share one table, and a registered client stays
     * reachable until __js_destroy__ removes it.
     */
    public static final Map<Integer, HttpClient> references = new HashMap<>();

    /**
     * The webView argument is not consulted. An unknown handle gives null, which each action
     * checks before calling the client.
     */
    public static HttpClient fromJSON(CordovaWebView webView, int ref) {
        return references.get(ref);
    }

    /**
     * The handle comes from Handles.register. Registering the same object again reuses its handle.
     */
    static int toJSON(HttpClient obj) {
        return Handles.register(references, obj);
    }

    static void destroyJSON(int ref) {
        references.remove(ref);
    }

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        if ("execute".equals(action)) {
            try {
                {
                    HttpClient callee = fromJSON(webView, data.getInt(0));
                    if (callee == null) {
                        throw new RuntimeException("invalid object reference " + data.toString());
                    }
                    // Java evaluates the request and handler arguments before the call. A
                    // malformed request object therefore fails before the client is reached, and
                    // the valueless OK result is sent only once execute returns.
                    callee.execute(HttpRequestProxy.fromJSON(data.getJSONObject(1)), HttpHandlerProxy.fromJSON(webView, data.getInt(2)));
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                }
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if ("execute_pool".equals(action)) {
            try {
                {
                    HttpClient callee = fromJSON(webView, data.getInt(0));
                    if (callee == null) {
                        throw new RuntimeException("invalid object reference " + data.toString());
                    }
                    // Uses the same layout as execute, plus a data handler built from the handle
                    // in data[3].
                    callee.executePool(HttpRequestProxy.fromJSON(data.getJSONObject(1)), HttpHandlerProxy.fromJSON(webView, data.getInt(2)), HttpDataHandlerProxy.fromJSON(webView, data.getInt(3)));
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                }
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if ("execute_with_data_handler".equals(action)) {
            try {
                {
                    HttpClient callee = fromJSON(webView, data.getInt(0));
                    if (callee == null) {
                        throw new RuntimeException("invalid object reference " + data.toString());
                    }
                    // Uses the same argument layout as execute_pool; only the client method called
                    // differs.
                    callee.executeWithDataHandler(HttpRequestProxy.fromJSON(data.getJSONObject(1)), HttpHandlerProxy.fromJSON(webView, data.getInt(2)), HttpDataHandlerProxy.fromJSON(webView, data.getInt(3)));
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                }
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if ("pending_requests".equals(action)) {
            try {
                {
                    HttpClient callee = fromJSON(webView, data.getInt(0));
                    if (callee == null) {
                        throw new RuntimeException("invalid object reference " + data.toString());
                    }
                    // The boolean from pendingRequests is the callback's value.
                    boolean jsonResult = callee.pendingRequests();
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResult));
                }
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if ("url_encode".equals(action)) {
            try {
                {
                    HttpClient callee = fromJSON(webView, data.getInt(0));
                    if (callee == null) {
                        throw new RuntimeException("invalid object reference " + data.toString());
                    }
                    // data[1] is a plain string, and the encoded string goes back unchanged as the
                    // result.
                    String jsonResult = callee.urlEncode(data.getString(1));
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResult));
                }
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if ("url_parse".equals(action)) {
            try {
                {
                    HttpClient callee = fromJSON(webView, data.getInt(0));
                    if (callee == null) {
                        throw new RuntimeException("invalid object reference " + data.toString());
                    }
                    // The parsed URL goes back as the object built by HttpUrlProxy.toJSON.
                    JSONObject jsonResult = HttpUrlProxy.toJSON(callee.urlParse(data.getString(1)));
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResult));
                }
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if ("cancel".equals(action)) {
            try {
                {
                    HttpClient callee = fromJSON(webView, data.getInt(0));
                    if (callee == null) {
                        throw new RuntimeException("invalid object reference " + data.toString());
                    }
                    // Needs nothing beyond the handle. The OK result follows once cancel returns.
                    callee.cancel();
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                }
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if ("run_and_wait_for_requests".equals(action)) {
            try {
                {
                    HttpClient callee = fromJSON(webView, data.getInt(0));
                    if (callee == null) {
                        throw new RuntimeException("invalid object reference " + data.toString());
                    }
                    // The OK result is sent only after runAndWaitForRequests returns, so the
                    // JavaScript callback fires no earlier.
                    callee.runAndWaitForRequests();
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                }
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if ("__js_destroy__".equals(action)) {
            // Sends no callback result. The handle is read outside any try, so a bad argument
            // throws JSONException out of execute.
            destroyJSON(data.getInt(0));
            return true;
        }
        return false;
    }

}
