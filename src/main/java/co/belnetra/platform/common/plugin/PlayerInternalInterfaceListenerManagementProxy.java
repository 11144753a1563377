/*
 * Bridges JavaScript calls from a Cordova web view to native listener-management objects. Each
 * listener action resolves the target from the integer handle in args[0] through the static
 * references map. It resolves the listener from args[1] through the matching proxy (stream, state,
 * metadata or error), then calls the add or remove method on the target. Handles enter the map
 * through toJSON, which other proxies in this package call, and leave it only through the
 * __js_destroy__ action; every listener action answers once, with OK or with an error carrying the
 * exception message.
 */
package co.belnetra.platform.common.plugin;

import android.util.Log;

import co.belnetra.platform.common.PlayerInternalInterfaceListenerManagement;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class PlayerInternalInterfaceListenerManagementProxy extends CordovaPlugin {
  // Native objects handed to JavaScript, keyed by their hash code
  public static final Map<Integer, PlayerInternalInterfaceListenerManagement> references = new HashMap<>();

  /**
   * Returns null for a handle that was never registered or has been destroyed, and each branch of
   * execute turns that null into an "invalid object reference" error. The webView parameter is not
   * read.
   */
  public static PlayerInternalInterfaceListenerManagement fromJSON(CordovaWebView webView, int ref) {
    return references.get(ref);
  }

  /**
   * The int returned by Handles.register is what JavaScript later passes back as args[0].
   */
  static int toJSON(PlayerInternalInterfaceListenerManagement value) {
    return Handles.register(references, value);
  }

  /**
   * Removing an absent key leaves a HashMap unchanged, so a repeated destroy does nothing;
   * afterwards any action with this handle fails with "invalid object reference".
   */
  static void destroyJSON(int ref) {
    references.remove(ref);
  }

  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
    if ("add_player_stream_listener".equals(action)) {
      try {
        PlayerInternalInterfaceListenerManagement self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          // The whole argument array goes into the message, so the failing handle shows in both
          // the JavaScript error and the log.
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        // The listener handle is looked up in PlayerStreamListenerProxy's own map, not in this
        // class's references, so it must have been registered there.
        self.addPlayerStreamListener(PlayerStreamListenerProxy.fromJSON(webView, args.getInt(1)));

        final PluginResult result = new PluginResult(PluginResult.Status.OK);
        // Does not keep the JavaScript callback registered after this OK, so Cordova releases it
        // once this result is delivered.
        result.setKeepCallback(false);
        callbackContext.sendPluginResult(result);
      } catch (Exception e) {
        // Lookup failures, argument errors and exceptions from the native call all end here, and
        // the exception message becomes the JavaScript error value.
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      // Returning true tells Cordova the action was recognised, even when the branch reported an
      // error.
      return true;
    }

    if ("remove_player_stream_listener".equals(action)) {
      try {
        PlayerInternalInterfaceListenerManagement self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        // The listener handle in args[1] is resolved through the same proxy map that
        // add_player_stream_listener uses.
        self.removePlayerStreamListener(PlayerStreamListenerProxy.fromJSON(webView, args.getInt(1)));

        final PluginResult result = new PluginResult(PluginResult.Status.OK);
        // Removal releases the callback as well, the same as adding.
        result.setKeepCallback(false);
        callbackContext.sendPluginResult(result);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    if ("add_player_state_listener".equals(action)) {
      try {
        PlayerInternalInterfaceListenerManagement self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        // State listeners resolve through PlayerStateListenerProxy rather than this class's map.
        self.addPlayerStateListener(PlayerStateListenerProxy.fromJSON(webView, args.getInt(1)));

        final PluginResult result = new PluginResult(PluginResult.Status.OK);
        result.setKeepCallback(false);
        callbackContext.sendPluginResult(result);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    if ("remove_player_state_listener".equals(action)) {
      try {
        PlayerInternalInterfaceListenerManagement self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        self.removePlayerStateListener(PlayerStateListenerProxy.fromJSON(webView, args.getInt(1)));

        final PluginResult result = new PluginResult(PluginResult.Status.OK);
        result.setKeepCallback(false);
        callbackContext.sendPluginResult(result);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    if ("add_metadata_listener".equals(action)) {
      try {
        PlayerInternalInterfaceListenerManagement self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        self.addMetadataListener(MetadataListenerProxy.fromJSON(webView, args.getInt(1)));

        final PluginResult result = new PluginResult(PluginResult.Status.OK);
        result.setKeepCallback(false);
        callbackContext.sendPluginResult(result);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    if ("remove_metadata_listener".equals(action)) {
      try {
        PlayerInternalInterfaceListenerManagement self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        self.removeMetadataListener(MetadataListenerProxy.fromJSON(webView, args.getInt(1)));

        final PluginResult result = new PluginResult(PluginResult.Status.OK);
        result.setKeepCallback(false);
        callbackContext.sendPluginResult(result);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    if ("add_player_error_listener".equals(action)) {
      try {
        PlayerInternalInterfaceListenerManagement self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        self.addPlayerErrorListener(PlayerErrorListenerProxy.fromJSON(webView, args.getInt(1)));

        final PluginResult result = new PluginResult(PluginResult.Status.OK);
        result.setKeepCallback(false);
        callbackContext.sendPluginResult(result);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    if ("remove_player_error_listener".equals(action)) {
      try {
        PlayerInternalInterfaceListenerManagement self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        self.removePlayerErrorListener(PlayerErrorListenerProxy.fromJSON(webView, args.getInt(1)));

        final PluginResult result = new PluginResult(PluginResult.Status.OK);
        result.setKeepCallback(false);
        callbackContext.sendPluginResult(result);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    // This branch runs outside any try block, so a missing or non-numeric args[0] makes execute
    // itself throw JSONException. No result is sent to the callback on either path.
    if ("__js_destroy__".equals(action)) {
      destroyJSON(args.getInt(0));

      return true;
    }

    // Cordova treats false as an unrecognised action.
    return false;
  }
}
