/*
 * Forwards playback-control calls from JavaScript to a native control object identified by an
 * integer handle. Native code registers the object through toJSON and gives JS the handle. Each
 * action reads that handle from args[0] and finds the object in the static map, which all plugin
 * instances share. It then converts the remaining arguments (floats, a long, a track object, an
 * enum string) and invokes one method. Results go back through the CallbackContext: a plain OK for
 * commands, a number for the speed getter, or an error message when lookup, conversion or the call
 * throws. __js_destroy__ drops the handle, so later actions on it fail.
 */
package co.belnetra.platform.common.plugin;

import android.util.Log;

import co.belnetra.platform.common.PlaybackSpeedMethod;
import co.belnetra.platform.common.PlayerInternalInterfaceControl;
import co.belnetra.platform.common.Track;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class PlayerInternalInterfaceControlProxy extends CordovaPlugin {
    /**
     * Keyed by handle; entries stay until destroyJSON removes them, so the control object remains
     * reachable from this map for as long as its handle is registered.
     */
    public static final Map<Integer, PlayerInternalInterfaceControl> references = new HashMap<Integer, PlayerInternalInterfaceControl>();

    public static PlayerInternalInterfaceControl fromJSON(CordovaWebView cordovaWebView, int reference) {
        // Null for a handle that was never registered or was destroyed; every action checks for it
        // before using the object.
        return references.get(reference);
    }
    
    /**
     * The handle comes from Handles.register, so the same control object always maps to the same
     * single entry.
     */
    static int toJSON(PlayerInternalInterfaceControl objectToSerialize) {
        return Handles.register(references, objectToSerialize);
    }
    
    static void destroyJSON(int reference) {
        // Removing an absent handle leaves the map unchanged, so repeated destroys have no further
        // effect.
        references.remove(reference);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if ("pause".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInternalInterfaceControl that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    // Throwing here, inside the try, routes a stale handle to the catch below;
                    // with args [3] and no entry 3, the JS side receives "invalid object reference
                    // [3]".
                    throw new RuntimeException("invalid object reference " + args.toString());
                }

                // Perform the desired operation.
                that.pause();

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                // Each branch reports its own failure and still returns true, so Cordova never
                // treats a failed call as an unknown action.
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("play".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInternalInterfaceControl that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }

                // Perform the desired operation.
                that.play();

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("resume".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInternalInterfaceControl that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }

                // Perform the desired operation.
                that.resume();

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("stop".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInternalInterfaceControl that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }

                // Perform the desired operation.
                that.stop();

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("set_playback_speed".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInternalInterfaceControl that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                // The number is read as a double and narrowed to float, so precision drops: 1.1
                // becomes 1.10000002384185791015625 before setPlaybackSpeed sees it.
                float rate = (float)args.getDouble(1);
                // The method string is converted after the rate; if either conversion throws,
                // setPlaybackSpeed is not called and the error callback carries the message.
                PlaybackSpeedMethod method = PlaybackSpeedMethodProxy.fromJSON(args.getString(2));

                // Perform the desired operation.
                that.setPlaybackSpeed(rate, method);

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("get_playback_speed_rate".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInternalInterfaceControl that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }

                // Perform the desired operation.
                float value = that.getPlaybackSpeedRate();
                // Sent with PluginResult's float constructor, so JS receives a number rather than
                // a string.
                float retVal = value;

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, retVal));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("toggle_track".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInternalInterfaceControl that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                // The track arrives as a JSON object and is rebuilt by TrackProxy before pick is
                // read; a missing or non-object argument fails here with a JSONException.
                Track track = TrackProxy.fromJSON(args.getJSONObject(1));
                // This proxy stores nothing between toggle_track and apply_tracks; both are
                // separate calls on the same looked-up object.
                boolean pick = args.getBoolean(2);

                // Perform the desired operation.
                that.toggleTrack(track, pick);

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("apply_tracks".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInternalInterfaceControl that = fromJSON(webView, args.getInt(0));
                // apply_tracks reads only the handle; any extra entries in args are ignored.
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }

                // Perform the desired operation.
                that.applyTracks();

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("seek_to_ms".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInternalInterfaceControl that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                // getLong truncates a fractional number toward zero, so a position of 1500.7
                // reaches seekToMs as 1500.
                long position = args.getLong(1);

                // Perform the desired operation.
                that.seekToMs(position);

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("trick".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInternalInterfaceControl that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                // Narrowed from double to float like the playback rate, and passed to trick with
                // no range check here.
                float speedRate = (float)args.getDouble(1);

                // Perform the desired operation.
                that.trick(speedRate);

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("__js_destroy__".equals(action)) {
            // Runs outside any try, so a missing handle argument throws JSONException out of
            // execute, and success sends no result to the callback.
            destroyJSON(args.getInt(0));
            return true;
        }
        // False lets Cordova report the action as not supported by this plugin.
        return false;
    }
}
