/*
 * Exposes a native player object to JavaScript through Cordova, with one action per player
 * operation. Each branch looks up the target by the integer handle in args[0] and converts the
 * remaining arguments with sibling proxies (PlayerStateProxy, ReporterProxy,
 * VolumeParametersProxy, PlayerErrorProxy). It then calls the native method and converts any
 * return value into a type PluginResult accepts before sending a single OK result. Any exception,
 * including a bad argument or an unknown handle, becomes an error result carrying the exception's
 * message; handles are added through toJSON by other proxies and removed only by __js_destroy__.
 */
package co.belnetra.platform.common.plugin;

import android.util.Log;

import co.belnetra.platform.common.PlayerInternalInterface;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerInternalInterfaceProxy extends CordovaPlugin {
  // Native objects handed to JavaScript, keyed by their hash code
  public static final Map<Integer, PlayerInternalInterface> references = new HashMap<>();

  /**
   * Returns null for an unknown handle, and the webView argument is not read.
   */
  public static PlayerInternalInterface fromJSON(CordovaWebView webView, int ref) {
    return references.get(ref);
  }

  /**
   * The returned int is what JavaScript sends back as args[0] in every action.
   */
  static int toJSON(PlayerInternalInterface value) {
    return Handles.register(references, value);
  }

  /**
   * After removal, every action with this handle fails with "invalid object reference"; removing a
   * key that is not present changes nothing.
   */
  static void destroyJSON(int ref) {
    references.remove(ref);
  }

  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
    if ("setup".equals(action)) {
      try {
        PlayerInternalInterface self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        self.setup();

        final PluginResult result = new PluginResult(PluginResult.Status.OK);
        callbackContext.sendPluginResult(result);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    if ("prepare".equals(action)) {
      try {
        PlayerInternalInterface self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        self.prepare();

        final PluginResult result = new PluginResult(PluginResult.Status.OK);
        callbackContext.sendPluginResult(result);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    if ("freeze".equals(action)) {
      try {
        PlayerInternalInterface self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        // org.json getBoolean accepts a JSON boolean or the strings "true" and "false"; anything
        // else throws and ends in an error result.
        self.freeze(args.getBoolean(1));

        final PluginResult result = new PluginResult(PluginResult.Status.OK);
        callbackContext.sendPluginResult(result);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    if ("destroy".equals(action)) {
      try {
        PlayerInternalInterface self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        // The native destroy call does not remove the handle from references; only __js_destroy__
        // does, so the handle still resolves after this action.
        self.destroy();

        final PluginResult result = new PluginResult(PluginResult.Status.OK);
        callbackContext.sendPluginResult(result);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    if ("user_can_interact_with_player".equals(action)) {
      try {
        PlayerInternalInterface self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        // The boolean goes back through PluginResult's boolean constructor, so JavaScript receives
        // true or false.
        boolean result = self.userCanInteractWithPlayer();

        final PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
        callbackContext.sendPluginResult(pluginResult);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    if ("get_state".equals(action)) {
      try {
        PlayerInternalInterface self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        // The state crosses the bridge as a string. PlayerStateProxy.toJSON produces it here and
        // PlayerStateProxy.fromJSON parses it in set_state, so the two directions must stay in
        // step.
        String result = PlayerStateProxy.toJSON(self.getState());

        final PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
        callbackContext.sendPluginResult(pluginResult);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    if ("set_state".equals(action)) {
      try {
        PlayerInternalInterface self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        self.setState(PlayerStateProxy.fromJSON(args.getString(1)));

        final PluginResult result = new PluginResult(PluginResult.Status.OK);
        callbackContext.sendPluginResult(result);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    if ("set_reporter".equals(action)) {
      try {
        PlayerInternalInterface self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        // isNull is true both for a JSON null and for a missing args[1], so either one passes null
        // and clears the reporter. Any other value must be a handle in ReporterProxy's map.
        self.setReporter(args.isNull(1) ? null : ReporterProxy.fromJSON(webView, args.getInt(1)));

        final PluginResult result = new PluginResult(PluginResult.Status.OK);
        callbackContext.sendPluginResult(result);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    if ("get_reporter".equals(action)) {
      try {
        PlayerInternalInterface self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        // The reporter is returned as an int handle registered through ReporterProxy.toJSON rather
        // than as an object, so JavaScript can hand it back to set_reporter.
        int result = ReporterProxy.toJSON(self.getReporter());

        final PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
        callbackContext.sendPluginResult(pluginResult);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    if ("get_volume_parameters".equals(action)) {
      try {
        PlayerInternalInterface self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        // Volume parameters cross as a JSON object both ways: VolumeParametersProxy.toJSON here
        // and VolumeParametersProxy.fromJSON in set_volume_parameters.
        JSONObject result = VolumeParametersProxy.toJSON(self.getVolumeParameters());

        final PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
        callbackContext.sendPluginResult(pluginResult);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    if ("set_volume_parameters".equals(action)) {
      try {
        PlayerInternalInterface self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        // getJSONObject throws when args[1] is missing or not an object, which produces an error
        // result before setVolumeParameters runs.
        self.setVolumeParameters(VolumeParametersProxy.fromJSON(args.getJSONObject(1)));

        final PluginResult result = new PluginResult(PluginResult.Status.OK);
        callbackContext.sendPluginResult(result);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    if ("report_error".equals(action)) {
      try {
        PlayerInternalInterface self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        // Expects args[1] as a string that PlayerErrorProxy parses, and args[2] as an int passed
        // straight to reportError.
        self.reportError(PlayerErrorProxy.fromJSON(args.getString(1)), args.getInt(2));

        final PluginResult result = new PluginResult(PluginResult.Status.OK);
        callbackContext.sendPluginResult(result);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    // This branch sits outside any try block, so a bad args[0] throws JSONException out of
    // execute. No result is sent on either path.
    if ("__js_destroy__".equals(action)) {
      destroyJSON(args.getInt(0));

      return true;
    }

    // Returning false lets Cordova report the action as unrecognised.
    return false;
  }
}
