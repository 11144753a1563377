/*
 * Exposes Java HlsHandler objects to the WebView page as a Cordova plugin, keyed by integer
 * handles in a static table. toJSON registers a handler and returns its handle. The page then
 * sends playlist actions whose first argument is that handle and whose second is a playlist
 * object, which execute decodes and forwards to the matching handler method. A handler stays in
 * the table until the page sends __js_destroy__.
 */
package co.belnetra.platform.common.plugin;

import android.util.Log;

import co.belnetra.platform.common.HlsHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class HlsHandlerProxy extends CordovaPlugin {
  /**
   * Static and shared by the plugin instance and the static helpers; an entry leaves only through
   * destroyJSON.
   */
  public static final Map<Integer, HlsHandler> references = new HashMap();

  public static HlsHandler fromJSON(CordovaWebView webView, int mpj_ref) {
    return references.get(mpj_ref);
  }

  static int toJSON(HlsHandler delegate) {
    return Handles.register(references, delegate);
  }

  static void destroyJSON(int mpj_ref) {
    references.remove(mpj_ref);
  }

  /**
   * Each recognised action returns true whether it succeeds or fails, because failures are
   * reported through callbackContext.error. Returning false tells Cordova the action name is
   * unknown.
   */
  public boolean execute(String actionStr, JSONArray args, CallbackContext callbackContext) throws JSONException {
    if ("on_master_playlist".equals(actionStr)) {
      try {
        HlsHandler mpj__this = HlsHandlerProxy.fromJSON(webView, args.getInt(0));
        if (mpj__this == null)
          throw new RuntimeException("invalid object reference " + args.toString());

        mpj__this.onMasterPlaylist(HlsMasterPlaylistProxy.fromJSON(args.getJSONObject(1)));
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
      } catch (Exception mpj__e) {
        Log.e("PluginManager", "Error in plugin", mpj__e);
        callbackContext.error(mpj__e.getMessage());
      }
      return true;
    }
    if ("on_media_playlist".equals(actionStr)) {
      try {
        HlsHandler mpj__this = HlsHandlerProxy.fromJSON(webView, args.getInt(0));
        if (mpj__this == null)
          throw new RuntimeException("invalid object reference " + args.toString());

        // Media and segment playlists are decoded by the same HlsMediaPlaylistProxy and differ
        // only in which handler method receives them.
        mpj__this.onMediaPlaylist(HlsMediaPlaylistProxy.fromJSON(args.getJSONObject(1)));
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
      } catch (Exception mpj__e) {
        Log.e("PluginManager", "Error in plugin", mpj__e);
        callbackContext.error(mpj__e.getMessage());
      }
      return true;
    }
    if ("on_segment_playlist".equals(actionStr)) {
      try {
        HlsHandler mpj__this = HlsHandlerProxy.fromJSON(webView, args.getInt(0));
        if (mpj__this == null)
          throw new RuntimeException("invalid object reference " + args.toString());

        mpj__this.onSegmentPlaylist(HlsMediaPlaylistProxy.fromJSON(args.getJSONObject(1)));
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
      } catch (Exception mpj__e) {
        Log.e("PluginManager", "Error in plugin", mpj__e);
        callbackContext.error(mpj__e.getMessage());
      }
      return true;
    }
    if ("__js_destroy__".equals(actionStr)) {
      // No result is sent to callbackContext for this action, and removing a handle that is not in
      // the table has no effect.
      HlsHandlerProxy.destroyJSON(args.getInt(0));
      return true;
    }
    return false;
  }
}
