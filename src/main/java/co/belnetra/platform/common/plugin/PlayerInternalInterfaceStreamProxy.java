/*
 * Lets JavaScript query and control the stream side of a native player through Cordova. Each
 * action resolves the player from the integer handle in args[0] and calls one getter or setter. It
 * converts between native and JSON forms with sibling proxies: TimeInfoProxy, DrmEventProxy,
 * StringMapProxy and TrackProxy. Track lists are mapped element by element into a JSONArray, long
 * values go through PlayerInterfaceStreamProxy.longResult, and int and boolean values use
 * PluginResult directly. A failure at any step becomes a single error result; handles are
 * registered by toJSON callers elsewhere in the package and dropped by __js_destroy__.
 */
package co.belnetra.platform.common.plugin;

import android.util.Log;

import co.belnetra.platform.common.PlayerInternalInterfaceStream;

import com.dorberel.djinni.MapperIterator;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerInternalInterfaceStreamProxy extends CordovaPlugin {
  // Native objects handed to JavaScript, keyed by their hash code
  public static final Map<Integer, PlayerInternalInterfaceStream> references = new HashMap<>();

  /**
   * A miss returns null, which every action turns into an "invalid object reference" error; the
   * webView argument is not read.
   */
  public static PlayerInternalInterfaceStream fromJSON(CordovaWebView webView, int ref) {
    return references.get(ref);
  }

  /**
   * The int from Handles.register is the value JavaScript must supply as args[0].
   */
  static int toJSON(PlayerInternalInterfaceStream value) {
    return Handles.register(references, value);
  }

  /**
   * Removing an absent key has no effect, so a repeated destroy is harmless.
   */
  static void destroyJSON(int ref) {
    references.remove(ref);
  }

  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
    if ("get_time_info".equals(action)) {
      try {
        PlayerInternalInterfaceStream self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        // TimeInfoProxy.toJSON turns the native time info into the JSONObject carried by the OK
        // result.
        JSONObject result = TimeInfoProxy.toJSON(self.getTimeInfo());

        final PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
        callbackContext.sendPluginResult(pluginResult);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    if ("on_before_execute_key_request".equals(action)) {
      try {
        // args[1] is read with getString and is required, while args[2] is read with
        // optJSONObject, which yields null instead of throwing when the headers are missing or not
        // an object. StringMapProxy.fromJSON decides what that null becomes.
        PlayerInternalInterfaceStream self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        // The url is args[1] and the headers args[2]. The native result is serialized by
        // DrmEventProxy into a JSON object.
        JSONObject result = DrmEventProxy.toJSON(self.onBeforeExecuteKeyRequest(args.getString(1), StringMapProxy.fromJSON(args.optJSONObject(2))));

        final PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
        callbackContext.sendPluginResult(pluginResult);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    if ("get_audio_tracks".equals(action)) {
      try {
        PlayerInternalInterfaceStream self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        // MapperIterator.mapToArrayList passes each track from getAudioTracks through
        // TrackProxy.toJSON, and the returned list is wrapped in a JSONArray for the result.
        JSONArray result = new JSONArray(
            MapperIterator.mapToArrayList(self.getAudioTracks().iterator(),
                TrackProxy::toJSON));

        final PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
        callbackContext.sendPluginResult(pluginResult);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    if ("get_video_tracks".equals(action)) {
      try {
        PlayerInternalInterfaceStream self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        // Video tracks use the same per-track TrackProxy conversion as audio tracks.
        JSONArray result = new JSONArray(
            MapperIterator.mapToArrayList(self.getVideoTracks().iterator(),
                TrackProxy::toJSON));

        final PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
        callbackContext.sendPluginResult(pluginResult);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    if ("get_text_tracks".equals(action)) {
      try {
        PlayerInternalInterfaceStream self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        // Text tracks go through the same TrackProxy mapping.
        JSONArray result = new JSONArray(
            MapperIterator.mapToArrayList(self.getTextTracks().iterator(),
                TrackProxy::toJSON));

        final PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
        callbackContext.sendPluginResult(pluginResult);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    if ("get_position_ms".equals(action)) {
      try {
        PlayerInternalInterfaceStream self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        // Millisecond values are long, so they are sent through
        // PlayerInterfaceStreamProxy.longResult rather than the int constructor that
        // get_position_s uses.
        long result = self.getPositionMs();

        final PluginResult pluginResult = PlayerInterfaceStreamProxy.longResult(result);
        callbackContext.sendPluginResult(pluginResult);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    if ("get_position_s".equals(action)) {
      try {
        PlayerInternalInterfaceStream self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        // Seconds come back as an int and fit PluginResult's int constructor directly.
        int result = self.getPositionS();

        final PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
        callbackContext.sendPluginResult(pluginResult);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    if ("get_duration_ms".equals(action)) {
      try {
        PlayerInternalInterfaceStream self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        // The duration is also a long and shares the longResult path with get_position_ms.
        long result = self.getDurationMs();

        final PluginResult pluginResult = PlayerInterfaceStreamProxy.longResult(result);
        callbackContext.sendPluginResult(pluginResult);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    if ("get_locked_track".equals(action)) {
      try {
        PlayerInternalInterfaceStream self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        // A single track is converted by the same TrackProxy.toJSON used for each element of the
        // track lists; set_locked_track reads its argument through TrackProxy.fromJSON, the
        // reverse direction.
        JSONObject result = TrackProxy.toJSON(self.getLockedTrack());

        final PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
        callbackContext.sendPluginResult(pluginResult);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    if ("set_locked_track".equals(action)) {
      try {
        PlayerInternalInterfaceStream self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        // getJSONObject throws when args[1] is missing or not an object, so an error result is
        // sent before setLockedTrack runs.
        self.setLockedTrack(TrackProxy.fromJSON(args.getJSONObject(1)));

        final PluginResult result = new PluginResult(PluginResult.Status.OK);
        callbackContext.sendPluginResult(result);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    if ("is_video_track_locked".equals(action)) {
      try {
        PlayerInternalInterfaceStream self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        // The boolean goes back through PluginResult's boolean constructor, so JavaScript receives
        // true or false.
        boolean result = self.isVideoTrackLocked();

        final PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
        callbackContext.sendPluginResult(pluginResult);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    if ("clear_video_track_selection".equals(action)) {
      try {
        PlayerInternalInterfaceStream self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        // Takes no arguments beyond the player handle in args[0].
        self.clearVideoTrackSelection();

        final PluginResult result = new PluginResult(PluginResult.Status.OK);
        callbackContext.sendPluginResult(result);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    if ("get_maximum_video_bitrate".equals(action)) {
      try {
        PlayerInternalInterfaceStream self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        // The bitrate is a plain int in both directions, here and in set_maximum_video_bitrate.
        int result = self.getMaximumVideoBitrate();

        final PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
        callbackContext.sendPluginResult(pluginResult);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    if ("set_maximum_video_bitrate".equals(action)) {
      try {
        PlayerInternalInterfaceStream self = fromJSON(webView, args.getInt(0));
        if (self == null) {
          throw new RuntimeException("invalid object reference " + args.toString());
        }

        // getInt throws when args[1] is missing or cannot be read as an int, and the error result
        // is sent before the native setter runs.
        self.setMaximumVideoBitrate(args.getInt(1));

        final PluginResult result = new PluginResult(PluginResult.Status.OK);
        callbackContext.sendPluginResult(result);
      } catch (Exception e) {
        Log.e("PluginManager", "Error in plugin", e);
        callbackContext.error(e.getMessage());
      }

      return true;
    }

    // This branch sits outside any try block, so a bad args[0] throws JSONException from execute.
    // No result is sent on either path.
    if ("__js_destroy__".equals(action)) {
      destroyJSON(args.getInt(0));

      return true;
    }

    // Returning false signals an unknown action to Cordova.
    return false;
  }
}
