package co.belnetra.platform.common.plugin;

import android.util.Log;

import co.belnetra.platform.common.PlayerInterfaceStream;
import co.belnetra.platform.common.StreamAdaptationFilter;
import co.belnetra.platform.common.StreamAdaptationListResult;
import co.belnetra.platform.common.TimeInfo;
import co.belnetra.platform.common.Track;

import com.dorberel.djinni.MapperIterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that exposes PlayerInterfaceStream to JS by integer handle, with argument 0 as
 * the handle for every action.
 */
public class PlayerInterfaceStreamProxy extends CordovaPlugin {
    /**
     * Static map shared by all instances of this plugin. It is filled by toJSON and emptied one
     * handle at a time by __js_destroy__.
     */
    public static final Map<Integer, PlayerInterfaceStream> references = new HashMap<Integer, PlayerInterfaceStream>();

    /**
     * Returns null for a handle that is unknown or destroyed. Every action turns that into an
     * error result.
     */
    public static PlayerInterfaceStream fromJSON(CordovaWebView cordovaWebView, int reference) {
        return references.get(reference);
    }
    
    /**
     * The handle comes from Handles.register, so registering the same stream twice keeps one entry
     * and returns the same int.
     */
    static int toJSON(PlayerInterfaceStream objectToSerialize) {
        return Handles.register(references, objectToSerialize);
    }
    
    /**
     * Removing an absent handle does nothing.
     */
    static void destroyJSON(int reference) {
        references.remove(reference);
    }

    /**
     * An OK result holding a number of milliseconds. PluginResult has no long constructor, and
     * its float one rounds values above 2^24, so the number is sent with all its digits. JS reads
     * it as a number, as before.
     */
    public static PluginResult longResult(long value) {
        return new PluginResult(PluginResult.Status.OK, 0) {
            @Override
            public String getMessage() {
                return Long.toString(value);
            }
        };
    }

    /**
     * A matched action always returns true. Failures are reported through callbackContext.error,
     * and false means only that the action name is unknown.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if ("get_stream_definitions".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInterfaceStream that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }
                // The filter is optional. JSON null and a missing index 1 both make isNull true,
                // so getStreamDefinitions then receives null.
                StreamAdaptationFilter filter = args.isNull(1) ? null : StreamAdaptationFilterProxy.fromJSON(args.getJSONObject(1));

                // Perform the desired operation.
                StreamAdaptationListResult value = that.getStreamDefinitions(filter);
                JSONObject retVal = StreamAdaptationListResultProxy.toJSON(value);

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, retVal));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("get_time_info".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInterfaceStream that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }

                // Perform the desired operation.
                TimeInfo value = that.getTimeInfo();
                // The plain and raw time info both use the same TimeInfoProxy serializer. They
                // differ only in which getter supplies the value.
                JSONObject retVal = TimeInfoProxy.toJSON(value);

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, retVal));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("get_time_info_raw".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInterfaceStream that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }

                // Perform the desired operation.
                TimeInfo value = that.getTimeInfoRaw();
                JSONObject retVal = TimeInfoProxy.toJSON(value);

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, retVal));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("get_audio_tracks".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInterfaceStream that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }

                // Perform the desired operation.
                ArrayList<Track> value = that.getAudioTracks();
                // A null track list throws on iterator() and is reported as an error. Each Track
                // is turned into JSON by TrackProxy.toJSON, keeping the list order.
                JSONArray retVal = new JSONArray(MapperIterator.mapToArrayList((value).iterator(),  TrackProxy::toJSON));

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, retVal));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("get_video_tracks".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInterfaceStream that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }

                // Perform the desired operation.
                ArrayList<Track> value = that.getVideoTracks();
                JSONArray retVal = new JSONArray(MapperIterator.mapToArrayList((value).iterator(),  TrackProxy::toJSON));

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, retVal));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("get_text_tracks".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInterfaceStream that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }

                // Perform the desired operation.
                ArrayList<Track> value = that.getTextTracks();
                JSONArray retVal = new JSONArray(MapperIterator.mapToArrayList((value).iterator(),  TrackProxy::toJSON));

                // Return the result to JS
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, retVal));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("get_current_position".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInterfaceStream that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }

                // Perform the desired operation.
                long value = that.getCurrentPosition();
                // The position is passed on exactly as the stream returns it, with no unit
                // conversion in this layer.
                long retVal = value;

                // Return the result to JS
                callbackContext.sendPluginResult(longResult(retVal));
            } catch (Exception e) {
                // Only the message reaches JS. The stack trace is logged under PluginManager.
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("get_duration".equals(action)) {
            try {
                // Retrieve arguments from the JSON array.
                PlayerInterfaceStream that = fromJSON(webView, args.getInt(0));
                if (that == null) {
                    throw new RuntimeException("invalid object reference " + args.toString());
                }

                // Perform the desired operation.
                long value = that.getDuration();
                long retVal = value;

                // Return the result to JS
                callbackContext.sendPluginResult(longResult(retVal));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("__js_destroy__".equals(action)) {
            // This is not inside a try, so a bad handle throws JSONException out of execute.
            // Success sends no plugin result.
            destroyJSON(args.getInt(0));
            return true;
        }
        return false;
    }
}
