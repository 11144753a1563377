/*
 * Bridges Cordova actions from JavaScript to one native Player and the views that show it. execute
 * matches an action string, checks that a player exists, and posts most player and view work to
 * the UI thread, answering through that call's callback. The callback kept from "initialize" stays
 * open and carries every asynchronous update: playback states, stream-listener events, reporter
 * events and errors. Layouts are stored by the numeric id the script passes, and the same id picks
 * the layout to show, hide or remove. "initialize" must come first and "destroy" ends the session,
 * after which a new "initialize" is accepted.
 */
package co.belnetra.platform;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import co.belnetra.platform.common.AdaptationEvent;
import co.belnetra.platform.common.ApplicationVersion;
import co.belnetra.platform.common.DrmEvent;
import co.belnetra.platform.common.PlaybackEvent;
import co.belnetra.platform.common.PlayerErrorListener;
import co.belnetra.platform.common.PlayerLogLevel;
import co.belnetra.platform.common.PlayerLogModule;
import co.belnetra.platform.common.PlayerState;
import co.belnetra.platform.common.PlayerStateListener;
import co.belnetra.platform.common.PlayerStreamListener;
import co.belnetra.platform.common.ReportDevice;
import co.belnetra.platform.common.ReportSession;
import co.belnetra.platform.common.ReportView;
import co.belnetra.platform.common.Reporter;
import co.belnetra.platform.common.ReporterEvent;
import co.belnetra.platform.common.ReporterEventDelegate;
import co.belnetra.platform.common.SeekingEvent;
import co.belnetra.platform.common.StreamInterface;
import co.belnetra.platform.common.TimeInfo;
import co.belnetra.platform.common.Track;
import co.belnetra.platform.common.TrackType;
import co.belnetra.platform.common.VolumeParameters;
import co.belnetra.platform.common.plugin.AdaptationEventProxy;
import co.belnetra.platform.common.plugin.PlayerInterfaceStreamProxy;
import co.belnetra.platform.common.plugin.ReporterProxy;
import co.belnetra.platform.common.plugin.TrackProxy;
import co.belnetra.platform.common.plugin.VolumeParametersProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with the player as both error and state listener during "initialize", so player
 * callbacks arrive in onError, onDetailedError and onStateChanged and are forwarded as updates
 * through the kept callback.
 */
public class PlayerCdvProxy extends CordovaPlugin implements PlayerErrorListener, PlayerStateListener {

    private static final String TAG = "PlayerCdvProxy";

    private final int state = -1;
    /**
     * Assigned inside the UI task that "initialize" posts and set back to null inside the UI task
     * that "destroy" posts. Checks against null in execute run on the plugin thread, so an action
     * sent right after "initialize" returns can still find it null.
     */
    private Player player;
    /**
     * The callback kept from "initialize". sendUpdate writes every status and event to it, and
     * while it is non-null a second "initialize" is refused.
     */
    private CallbackContext playerCallbackContext = null;
    /**
     * Keys are boxed Long values, because every caller reads the id with getLong. A lookup with an
     * Integer of the same value would not match.
     */
    private HashMap<Number, PlayerLayout> playerLayouts;

    public PlayerCdvProxy() {

    }

    /**
     * Wraps one PlayerView in a RelativeLayout so that margins and the background can be changed
     * from script without touching the player itself.
     */
    private class PlayerLayout extends RelativeLayout {
        public PlayerView playerView;
        private PlayerLayout(Context context, PlayerView playerView) {
            super(context);
            this.playerView = playerView;
            if (playerView != null) {
                Player player = playerView.getPlayer();
                if (player != null) {
                    // With this setting equal to the string "false", the view starts at 0 by 0
                    // pixels with transparent backgrounds, so it takes no space until
                    // updateMargins sets it to MATCH_PARENT.
                    Object prop = player.getSettings().getProperty("use-available-space-by-default");
                    if (prop instanceof String && ((String) prop).equals("false")) {
                        this.setBackgroundColor(Color.TRANSPARENT);
                        playerView.setBackgroundColor(Color.TRANSPARENT);
                        playerView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
                    }
                }
            }
            this.addView(playerView);
        }



        /**
         * View properties must change on the UI thread, so both updates are posted there, in
         * order, from the plugin thread that handles "configure".
         */
        private void update(JSONObject options) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateBackgroundColor(options);
                    updateMargins(options);
                }
            });
        }

        /**
         * The value can be a color string or an object with "r", "g", "b" and "a". A missing or
         * JSON null key leaves the color as it is. Any other value type is ignored.
         */
        private void updateBackgroundColor(JSONObject options) {
            if (!options.isNull("backgroundColor")) {
                Object value = options.opt("backgroundColor");
                if (value instanceof String) {
                    // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a color name. Any other
                    // string leaves the color unchanged.
                    try {
                        setBackgroundColor((String) value);
                    } catch (IllegalArgumentException e) {
                        // not a color: the one set before stays
                    }
                } else if (value instanceof JSONObject) {
                    setBackgroundColor((JSONObject) value);
                }
            }
        }

        private void setBackgroundColor(String color) {
            // Paints the shared frame behind the layout, not the layout itself, so the color shows
            // through wherever the player view leaves space.
            PlatformProxy.frameLayout.setBackgroundColor(Color.parseColor(color));
        }

        private void setBackgroundColor(JSONObject rgba) {
            // optInt gives 0 for each missing channel. For example, {"r":255} gives Color.argb(0,
            // 255, 0, 0): alpha 0, so the frame becomes fully transparent, not red.
            PlatformProxy.frameLayout.setBackgroundColor(Color.argb(rgba.optInt("a"), rgba.optInt("r"), rgba.optInt("g"), rgba.optInt("b")));
        }

        /**
         * Does nothing without a "margins" object. Otherwise the view is stretched to
         * MATCH_PARENT, which also undoes the 0 by 0 start, and each side given in dp replaces the
         * old margin. Sides that are missing or null keep their current pixel value.
         */
        private void updateMargins(JSONObject options) {
            JSONObject margins = options.optJSONObject("margins");
            if (margins == null) return;

            View view = getChildAt(0);
            // LayoutParams here is RelativeLayout.LayoutParams, the type a RelativeLayout gives a
            // child added without params, so the cast matches the child added in the constructor.
            LayoutParams params = (LayoutParams) view.getLayoutParams();

            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
            params.bottomMargin = optDip(margins, "bottom", params.bottomMargin);
            params.leftMargin = optDip(margins, "left", params.leftMargin);
            params.rightMargin = optDip(margins, "right", params.rightMargin);
            params.topMargin = optDip(margins, "top", params.topMargin);

            view.setLayoutParams(params);
        }

        /**
         * Converts a dp value to whole pixels using the screen density. For example, 16 dp at
         * density 2.0 gives 32.0, cast to 32. Fractions are cut off, not rounded, so 10 dp at
         * density 1.5 gives 15 and 3 dp at 1.5 gives 4. A missing or null key returns defaultValue
         * unchanged, already in pixels.
         */
        private int optDip(JSONObject options, String name, int defaultValue) {
            if (options.isNull(name)) return defaultValue;

            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, options.optInt(name), metrics);
        }

        /**
         * Sets all four margins of the player view to zero and keeps its width and height.
         */
        private void setFullScreen(boolean fullScreen) {
            View view = getChildAt(0);
            LayoutParams params = (LayoutParams) view.getLayoutParams();

            params.bottomMargin = 0;
            params.leftMargin = 0;
            params.rightMargin = 0;
            params.topMargin = 0;

            view.setLayoutParams(params);
        }
    }

    /**
     * Copies a JSON object into a HashMap so it can be passed as a Serializable stream property. A
     * value that is a JSONArray or a JSONObject goes through toList or toMap. Any other value is
     * stored as it comes from get.
     */
    public static HashMap<String, Serializable> toMap(JSONObject object) throws JSONException {
        HashMap<String, Serializable> map = new HashMap<>();

        Iterator keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = (String) keysItr.next();
            Serializable value = (Serializable) object.get(key);

            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Array form of toMap. Elements keep their index order, and each array or object element goes
     * through the same recursion.
     */
    public static ArrayList<Serializable> toList(JSONArray array) throws JSONException {
        ArrayList<Serializable> list = new ArrayList<Serializable>();
        for(int i = 0; i < array.length(); i++) {
            Serializable value = (Serializable)array.get(i);

            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }
            else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Reverse of toMap, building JSON for the script. An ArrayList becomes a JSONArray and a
     * HashMap a JSONObject, by recursion. Any other value is put as it is.
     */
    public static JSONObject fromMap(HashMap<String, ? extends Serializable> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, ? extends Serializable> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (value instanceof ArrayList) {
                value = fromList((ArrayList) value);
            } else if (value instanceof HashMap) {
                value = fromMap((HashMap) value);
            } else if (value instanceof String) {

            }
            json.put(key, value);
        }
        return json;
    }

    /**
     * Builds a Stream from the script's source description. Several spellings map to one setter,
     * so "url", "uri" and "content_url" all set the URI. If two aliases are both present, the one
     * iterated last wins. DRM header maps become nested HashMaps, "company" is dropped, and
     * unknown keys are logged and kept as string properties.
     */
    private Stream streamFromJson(JSONObject jsonStream) throws JSONException  {
        Stream stream = new Stream();
        Iterator keysItr = jsonStream.keys();
        while (keysItr.hasNext()) {
            String key = (String) keysItr.next();
            switch (key) {
                case "content-type":
                case "contentType":
                case "content_type": {
                    stream.setContentType(jsonStream.getString(key));
                    break;
                }
                case "verimatrix.server":
                case "verimatrix.company": {
                    stream.setProperty(key, jsonStream.getString(key));
                    break;
                }
                case "playready.license_request_headers":
                case "verimatrix.license_request_headers":
                case "fairplay.license_request_headers":
                case "widevine.license_request_headers": {
                    // getJSONObject throws JSONException if the header value is not an object. The
                    // exception leaves this method and execute, so the action gets no answer from
                    // this code.
                    stream.setProperty(key, toMap(jsonStream.getJSONObject(key)));
                    break;
                }
                case "server":
                    stream.setDrmServer(jsonStream.getString(key));
                    break;
                case "scheme":
                    stream.setDrmScheme(jsonStream.getString(key));
                    break;
                case "name":
                    stream.setName(jsonStream.getString(key));
                    break;
                case "type":
                    stream.setStreamType(jsonStream.getString(key));
                    break;
                case "url":
                case "uri":
                case "content_url":
                    stream.setUri(Uri.parse(jsonStream.getString(key)));
                    break;
                case "downloadId":
                    stream.setDownloadId(jsonStream.getString(key));
                    break;
                case "company":
                    break;
                default:
                    Log.w(TAG, "unknown key:" + key);
                    stream.setProperty(key, jsonStream.getString(key));
            }
        }
        return stream;
    }

    /**
     * Array counterpart of fromMap. Used for the seek range in "get_time_info" and for any nested
     * list met by fromMap.
     */
    public static JSONArray fromList(ArrayList<? extends Serializable> list) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (Object value: list) {
            if (value instanceof ArrayList) {
                value = fromList((ArrayList) value);
            } else if (value instanceof HashMap) {
                value = fromMap((HashMap) value);
            } else if (value instanceof String) {

            }
            jsonArray.put(value);
        }
        return jsonArray;
    }

    @Override
    protected void pluginInitialize() {
        // Runs once before any execute call, so the layout map exists before "initialize" stores
        // into it.
        playerLayouts = new HashMap<>();
    }

    @Override
    public synchronized boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        if (action.equals("initialize")) {
            if (playerCallbackContext != null) {
                callbackContext.error("Player already initialized.");
                return true;
            }
            // Arguments are [layout id, reporter handle, settings object]. The id becomes the key
            // for this player's layout, and later actions must send the same number.
            long playerId = data.getLong(0);

            // Resolved on the plugin thread, before the player exists. Only reportEvent is
            // forwarded, as a name, position, error and bitrate update.
            Reporter reporter = ReporterProxy.fromJSON(this.webView, data.getInt(1));
            JSONObject playerSettings = data.getJSONObject(2);
            reporter.setEventDelegate(new ReporterEventDelegate() {

                @Override
                public void reportOpenSession(ReportSession reportSession, ReportDevice reportDevice, ApplicationVersion applicationVersion) {

                }

                @Override
                public void reportEvent(ReporterEvent reporterEvent) {
                    sendEvent(reporterEvent);
                }

                @Override
                public void reportView(ReportView reportView) {

                }

                @Override
                public void reportCloseSession() {

                }
            });
            // This is set once the reporter handle has resolved, and before the UI work is
            // posted, so an "initialize" that arrives while the player is still being built is
            // also rejected.
            playerCallbackContext = callbackContext;

            cordova.getActivity().runOnUiThread(new Runnable(){
                public void run(){
                    player = new Player(cordova.getActivity(), null);
                    // Logging is enabled for every module first, then three modules are turned
                    // off. Reversing the two calls would turn all modules back on.
                    player.enableLogForModules(new ArrayList<>(Arrays.asList(PlayerLogModule.values())));
                    player.disableLogForModules(new ArrayList<>(Arrays.asList(PlayerLogModule.POSITION, PlayerLogModule.SOURCES, PlayerLogModule.NETWORK)));
                    player.setLogLevel(PlayerLogLevel.L_TRACE);
                    player.setReporter(reporter);
                    player.addPlayerErrorListener(PlayerCdvProxy.this);
                    player.addPlayerStateListener(PlayerCdvProxy.this);
                    player.addPlayerStreamListener(new PlayerStreamListener() {

                        private void sendEvent(String event) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("type2", event);
                            } catch (JSONException e) {
                                Log.e("belnetra.player", "unable to build json", e);
                            }
                            sendUpdate(json,true);
                        }

                        @Override
                        public void onManifest() {
                            sendEvent("manifest");
                        }

                        @Override
                        public void onPeriod() {
                            sendEvent("period");
                        }

                        @Override
                        public void onTracksChanged() {
                            sendEvent("tracks_changed");
                        }

                        @Override
                        public void onAdaptation(AdaptationEvent adaptationEvent) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("type2", "adaptation");
                                json.put("detail", AdaptationEventProxy.toJSON(adaptationEvent));
                                sendUpdate(json,true);
                            } catch (JSONException e) {}
                        }

                        @Override
                        public void onBuffering(PlaybackEvent playbackEvent) {
                            sendEvent("buffering");
                        }

                        @Override
                        public void onCanPlay() {
                            sendEvent("can_play");
                        }

                        @Override
                        public void onPlaying(PlaybackEvent playbackEvent) {
                            sendEvent("playing");
                        }

                        @Override
                        public void onStalled(PlaybackEvent playbackEvent) {
                            sendEvent("stalled");
                        }

                        @Override
                        public void onPause() {
                            sendEvent("pause");
                        }

                        @Override
                        public void onRenderedFirstFrame(PlaybackEvent playbackEvent) {
                            sendEvent("playing_first_frame");
                        }

                        @Override
                        public void onStopped() {
                            sendEvent("stopped");
                        }

                        @Override
                        public void onSeeking(SeekingEvent seekingEvent) {
                            sendEvent("seeking");
                        }

                        @Override
                        public void onSeeked() {
                            sendEvent("seeked");
                        }

                        @Override
                        public void onStreamingEnd() {
                            sendEvent("streaming_end");
                        }

                        @Override
                        public void onTrackStartRendering(TrackType trackType, Track track) {
                            sendEvent("onTrackStartRendering");
                        }

                        @Override
                        public DrmEvent onBeforeExecuteKeyRequest(DrmEvent drmEvent) {
                            sendEvent("before_execute_key_request");
                            return drmEvent;
                        }

                        @Override
                        public void onBandwidthEstimate(int i) {
                            sendEvent("onBandwidthEstimate");
                        }

                        @Override
                        public void notifyStartStreamConfiguration(StreamInterface streamInterface) {

                        }
                    });
                    // Every settings value is read with getString. A key whose value cannot be
                    // read that way is skipped, and the rest are still applied.
                    PlayerSettings settings = player.getSettings();
                    Iterator settingsItr = playerSettings.keys();
                    while(settingsItr.hasNext()) {
                        String key = (String)settingsItr.next();
                        try {
                            settings.setProperty(key, playerSettings.getString(key));
                        } catch (JSONException ignore) {

                        }
                    }
                    // The built-in controller is off by default. "use_media_controller" can turn
                    // it on later for every layout.
                    PlayerView playerView = new PlayerView(cordova.getActivity());
                    playerView.setPlayer(player);
                    playerView.useController(false);

                    PlayerLayout playerLayout = new PlayerLayout(cordova.getActivity(), playerView);

                    // The layout fills the frame. Index 0 puts it first in the frame's child
                    // order, so children added later draw over it.
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;

                    PlatformProxy.frameLayout.addView(playerLayout, 0, params);
                    playerLayouts.put(playerId, playerLayout);

                    // NO_RESULT with keepCallback leaves the script callback open without
                    // resolving it. The "initialized" status that follows, and every later update,
                    // arrive through that same callback.
                    PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
                    r.setKeepCallback(true);
                    callbackContext.sendPluginResult(r);

                    sendStatus("initialized");
                }
            });
            return true;
        }
        else if (action.equals("setup_default")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject settings = data.getJSONObject(0);
                        PlayerSettings playerSettings = player.getSettings();
                        Iterator settingsItr = settings.keys();
                        while(settingsItr.hasNext()) {
                            String key = (String)settingsItr.next();
                            playerSettings.setProperty(key, settings.getString(key));
                        }
                    } catch (JSONException ignore) {

                    }
                    PluginResult r = new PluginResult(PluginResult.Status.OK);
                    callbackContext.sendPluginResult(r);
                }
            });
            return true;
        } else if (action.equals("setup")) {
            // setup and onStart run in this order before OK is sent. Like "setup_default", this
            // action relies on "initialize" having already created the player.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    player.setup();
                    player.onStart();
                    PluginResult r = new PluginResult(PluginResult.Status.OK);
                    callbackContext.sendPluginResult(r);
                }
            });
            return true;
        }
        else if (action.equals("configure")) {
            // Arguments are [layout id, options]. The plugin thread answers OK once the update is
            // posted, before the margins or color actually change.
            long layoutId = data.getLong(0);
            PlayerLayout playerLayout = playerLayouts.get(layoutId);

            if (playerLayout == null) {
                callbackContext.error("Player not initialized.");
                return false;
            }
            JSONObject options = data.getJSONObject(1);
            playerLayout.update(options);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            return true;
        }
        else if (action.equals("notifyStartStreamConfiguration")) {
            if (player == null) {
                callbackContext.error("Player not initialized.");
                return false;
            }
            // The stream is parsed here on the plugin thread, so malformed JSON throws before
            // anything is posted. The UI task only sends OK.
            JSONObject jsonStream = data.getJSONObject(0);
            Stream stream = streamFromJson(jsonStream);

            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PluginResult r = new PluginResult(PluginResult.Status.OK);
                        callbackContext.sendPluginResult(r);
                    } catch (Exception e) {
                        Log.e("belnetra.player", "error", e);
                        PluginResult r = new PluginResult(PluginResult.Status.ERROR, e.getMessage());
                        callbackContext.sendPluginResult(r);
                    }
                }
            });
            return true;
        }
        else if(action.equals("set_source")) {
            if (player == null) {
                callbackContext.error("Player not initialized.");
                return false;
            }
            // Arguments are [layout id, stream, options]. Option keys pass through unchanged,
            // except "startPosition", which is renamed to the player's "start-position" key. For
            // example, {"startPosition":5000} becomes start-position 5000.
            long playerId = data.getLong(0);
            JSONObject jsonStream = data.getJSONObject(1);
            Stream stream = streamFromJson(jsonStream);
            JSONObject jsonOptions = data.getJSONObject(2);
            HashMap options = new HashMap<>();
            Iterator optionsItr = jsonOptions.keys();
            while (optionsItr.hasNext()) {
                String key = (String) optionsItr.next();
                String optionKey = key.equals("startPosition") ? "start-position" : key;
                try {
                    options.put(optionKey, jsonOptions.get(key));
                } catch (JSONException ignore) {}
            }

            // Shows the layout, sets the source, then prepares. Any exception in these steps,
            // including a layout id with no entry in the map, is logged and answered with ERROR
            // instead of OK.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PluginResult.Status status;
                    try {
                        PlayerLayout playerLayout =playerLayouts.get(playerId);
                        playerLayout.playerView.setVisibility(View.VISIBLE);
                        player.setSource(stream, options);
                        player.prepare();
                        status = PluginResult.Status.OK;
                    } catch (Exception e) {
                        Log.e("belnetra.player", "error", e);
                        status = PluginResult.Status.ERROR;
                    }
                    PluginResult r = new PluginResult(status);
                    callbackContext.sendPluginResult(r);
                }
            });
            return true;
        }
        else if(action.equals("start") || action.equals("play")) {
            if (player == null) {
                callbackContext.error("Player not initialized.");
                return false;
            }
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    player.play();
                    PluginResult r = new PluginResult(PluginResult.Status.OK);
                    callbackContext.sendPluginResult(r);
                }
            });
            return true;
        }
        else if (action.equals("get_current_position")) {
            if (player == null) {
                callbackContext.error("Player not initialized.");
                return false;
            }
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Read on the UI thread and sent as a long result through
                    // PlayerInterfaceStreamProxy.
                    long position = player.getCurrentPosition();
                    PluginResult r = PlayerInterfaceStreamProxy.longResult(position);
                    callbackContext.sendPluginResult(r);
                }
            });
            return true;
        }
        else if (action.equals("get_duration")) {
            if (player == null) {
                callbackContext.error("Player not initialized.");
                return false;
            }

            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long duration = player.getDuration();
                    PluginResult r = PlayerInterfaceStreamProxy.longResult(duration);
                    callbackContext.sendPluginResult(r);
                }
            });
            return true;
        }
        else if(action.equals("get_time_info")) {
            if (player == null) {
                callbackContext.error("Player not initialized.");
                return false;
            }
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TimeInfo timeInfo = player.getTimeInfo();
                    // A player with no time info yet is answered OK with a null string. Otherwise
                    // the result has live flag, position, duration and the seek range as a JSON
                    // array.
                    if (timeInfo == null) {
                        PluginResult r = new PluginResult(PluginResult.Status.OK, (String)null);
                        callbackContext.sendPluginResult(r);
                    } else {
                        try {
                            JSONObject time = new JSONObject();
                            time.put("isLive", timeInfo.getIsLive());
                            time.put("position", timeInfo.getPosition());
                            time.put("duration", timeInfo.getDuration());
                            time.put("seekRange", fromList(timeInfo.getSeekRange()));
                            PluginResult r = new PluginResult(PluginResult.Status.OK, time);
                            callbackContext.sendPluginResult(r);
                        } catch (JSONException e) {
                            PluginResult r = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
                            callbackContext.sendPluginResult(r);
                        }
                    }
                }
            });
            return true;
        }
        else if (action.equals("is_playing")) {
            if (player == null) {
                callbackContext.error("Player not initialized.");
                return false;
            }
            // Read directly on the plugin thread, unlike the position and duration queries, and
            // answered synchronously.
            boolean isPlaying = player.isPlaying();
            PluginResult r = new PluginResult(PluginResult.Status.OK, isPlaying);
            callbackContext.sendPluginResult(r);
            return true;
        }
        else if (action.equals("pause")) {
            if (player == null) {
                callbackContext.error("Player not initialized.");
                return false;
            }

            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    player.pause();
                    PluginResult r = new PluginResult(PluginResult.Status.OK);
                    callbackContext.sendPluginResult(r);
                }
            });
            return true;
        }
        else if (action.equals("freeze")) {
            // Arguments are [layout id, optional clear flag]. optBoolean gives false when the flag
            // is missing, so a plain freeze keeps the position.
            long playerId = data.getLong(0);
            boolean clearSource = data.optBoolean(1);
            if (player == null) {
                callbackContext.error("Player not initialized.");
                return false;
            }

            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PlayerLayout playerLayout = playerLayouts.get(playerId);
                    playerLayout.playerView.setVisibility(View.INVISIBLE);
                    if (clearSource) {
                        player.freezeAndResetPosition();
                    } else {
                        player.freeze();
                    }
                }
            });

            // OK is sent as soon as the task is posted, so the script may hear back before the
            // view is hidden and the player frozen.
            PluginResult r = new PluginResult(PluginResult.Status.OK);
            callbackContext.sendPluginResult(r);
            return true;
        }
        else if (action.equals("stop")) {
            // The UI task calls onStop, hides the layout, then stops the player, and OK is sent
            // without waiting for it.
            long playerId = data.getLong(0);
            if (player == null) {
                callbackContext.error("Player not initialized.");
                return false;
            }

            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    player.onStop();
                    PlayerLayout playerLayout = playerLayouts.get(playerId);
                    playerLayout.playerView.setVisibility(View.INVISIBLE);
                    player.stop();
                }
            });

            PluginResult r = new PluginResult(PluginResult.Status.OK);
            callbackContext.sendPluginResult(r);
            return true;
        }
        else if (action.equals("resume")) {
            // Makes the layout visible again before resuming, so frames are not drawn into a
            // hidden view. OK is sent before the task runs.
            long playerId = data.getLong(0);
            if (player == null) {
                callbackContext.error("Player not initialized.");
                return false;
            }

            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PlayerLayout playerLayout = playerLayouts.get(playerId);
                    playerLayout.playerView.setVisibility(View.VISIBLE);
                    player.resume();
                }
            });

            PluginResult r = new PluginResult(PluginResult.Status.OK);
            callbackContext.sendPluginResult(r);
            return true;
        }
        else if (action.equals("seek_to")) {
            if (player == null) {
                callbackContext.error("Player not initialized.");
                return false;
            }
            // The argument is read as a long position and passed unchanged to seekTo. OK is sent
            // after the seek call returns on the UI thread.
            long seekToMs = data.getLong(0);

            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    player.seekTo(seekToMs);
                    PluginResult r = new PluginResult(PluginResult.Status.OK);
                    callbackContext.sendPluginResult(r);
                }
            });

            return true;
        }
        else if (action.equals("trick")) {
            if (player == null) {
                callbackContext.error("Player not initialized.");
                return false;
            }
            // The JSON number is read as a double and narrowed to float for trick.
            double speedParameter = data.getDouble(0);

            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    player.trick(Double.valueOf(speedParameter).floatValue());
                    PluginResult r = new PluginResult(PluginResult.Status.OK);
                    callbackContext.sendPluginResult(r);
                }
            });
            return true;
        }
        else if (action.equals("destroy")) {
            // Teardown on the UI thread stops the player, drops the layout from the map and the
            // frame, and gives focus back to the web view, so a later layout with the same id
            // starts fresh.
            long playerId = data.getLong(0);
            if (player == null) {
                callbackContext.error("Player not initialized.");
                return false;
            }
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    player.onStop();
                    PlayerLayout playerLayout = playerLayouts.get(playerId);
                    playerLayouts.remove(playerId);
                    PlatformProxy.frameLayout.removeView(playerLayout);
                    webView.getView().requestFocus();
                    // Cleared here, where "initialize" sets it, so actions that come after are
                    // answered with "Player not initialized."
                    player = null;
                }
            });

            // The last update releases the kept callback. It is cleared synchronously, before the
            // posted teardown runs, so a new "initialize" is accepted right after this returns.
            sendUpdate(new JSONObject(), false);
            playerCallbackContext = null;
            // Answers the destroy call itself. This is separate from the kept callback, which was
            // just closed.
            callbackContext.success();
            return true;
        }
        else if(action.equals("use_media_controller")) {
            if (player == null) {
                callbackContext.error("Player not initialized.");
                return false;
            }
            // Applies the flag to every stored layout, not to one id, and sends OK before the UI
            // task runs.
            boolean isMediaController = data.getBoolean(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (PlayerLayout playerLayout: playerLayouts.values()) {
                        playerLayout.playerView.useController(isMediaController);
                    }
                }
            });

            PluginResult r = new PluginResult(PluginResult.Status.OK);
            callbackContext.sendPluginResult(r);
            return true;
        }
        else if (action.equals("get_tracks")) {
            if (player == null) {
                callbackContext.error("Player not initialized.");
                return false;
            }
            // Tracks are only listed while ready() is true. For example, a player still in
            // SOURCE_INITIAL_LOADING gets "Player is not ready." The list is built on the plugin
            // thread.
            if (!ready()) {
                callbackContext.error("Player is not ready.");
                return false;
            }
            JSONObject json = getTracks();

            PluginResult r = new PluginResult(PluginResult.Status.OK, json);
            callbackContext.sendPluginResult(r);
            return true;
        } else if (action.equals("toggle_track")) {
            if (player ==  null) {
                callbackContext.error("Player not initialized.");
                return false;
            }
            if (!ready()) {
                callbackContext.error("Player is not ready.");
                return false;
            }
            JSONObject jsonTrack = data.getJSONObject(0);
            boolean enable = data.getBoolean(1);
            // Builds a description of the track from the script JSON. The real track is then
            // looked up by identifier in the player's own lists, because toggleTrack receives the
            // player's instance.
            Track track = TrackProxy.fromJSON(jsonTrack);
            if (track == null) {
                callbackContext.error("Track cannot be initialized");
                return false;
            }
            // Only audio and text tracks are matched. Video tracks and unmatched identifiers are
            // logged and answered with an error.
            NativePlayerTrackImpl foundTrack = null;
            if (track.getType() == TrackType.AUDIO) {
                Optional<Track> foundAudioTrack = player.getAudioTracks().stream().filter(t -> t.getIdentifier().equals(track.getIdentifier())).findFirst();
                if (foundAudioTrack.isPresent()) {
                    foundTrack = (NativePlayerTrackImpl)foundAudioTrack.get();
                }
            } else if (track.getType() == TrackType.TEXT) {
                Optional<Track> foundTextTrack = player.getTextTracks().stream().filter(t -> t.getIdentifier().equals(track.getIdentifier())).findFirst();
                if (foundTextTrack.isPresent()) {
                    foundTrack = (NativePlayerTrackImpl)foundTextTrack.get();
                }
            }
            if (foundTrack != null) {
                NativePlayerTrackImpl finalFoundTrack = foundTrack;
                // The search runs on the plugin thread; only the toggle and the OK answer are
                // posted to the UI thread.
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        player.toggleTrack(finalFoundTrack, enable);
                        PluginResult r = new PluginResult(PluginResult.Status.OK);
                        callbackContext.sendPluginResult(r);
                    }
                });
            } else {
                if (track.getIdentifier() != null) {
                    Log.w(TAG, "Attempt to toggle a track that cannot be found in audio nor text track list with identifier " + track.getIdentifier());
                } else {
                    Log.w(TAG, "Attempt to toggle a track that cannot be found because identifier is not known");
                }
                callbackContext.error("Track cannot be found");
            }
            return true;
        } else if (action.equals("apply_tracks")) {
            if (player ==  null) {
                callbackContext.error("Player not initialized.");
                return false;
            }
            if (!ready()) {
                callbackContext.error("Player is not ready.");
                return false;
            }
            // Tracks are applied first, so the list sent back shows the result of the change. A
            // failure to build the JSON gives an error instead of OK.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PluginResult r;
                    player.applyTracks();
                    try {
                        JSONObject json = getTracks();
                        r = new PluginResult(PluginResult.Status.OK, json);
                        callbackContext.sendPluginResult(r);
                    } catch (JSONException e) {
                        callbackContext.error("unable to generate track list");
                    }
                }
            });
            return true;
        } else if (action.equals("drm_property")) {
            if (player ==  null) {
                callbackContext.error("Player not initialized.");
                return false;
            }
            String name = data.getString(0);
            // Read on the plugin thread. A null property value is sent as an OK result carrying
            // null.
            String value = player.getDrmProperty(name);
            PluginResult r = new PluginResult(PluginResult.Status.OK, value);
            callbackContext.sendPluginResult(r);
            return true;
        } else if (action.equals("set_volume")) {
            if (player ==  null) {
                callbackContext.error("Player not initialized.");
                return false;
            }
            JSONObject jsonVolumeParameters = data.getJSONObject(0);
            // Parsed before posting, so malformed volume JSON throws on the plugin thread and
            // nothing is posted.
            VolumeParameters volumeParameters = VolumeParametersProxy.fromJSON(jsonVolumeParameters);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    player.setVolumeParameters(volumeParameters);
                    PluginResult r = new PluginResult(PluginResult.Status.OK);
                    callbackContext.sendPluginResult(r);
                }
            });
            return true;
        } else if (action.equals("get_volume")) {
            if (player ==  null) {
                callbackContext.error("Player not initialized.");
                return false;
            }
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Current volume parameters converted to JSON on the UI thread and sent as OK.
                    JSONObject json = VolumeParametersProxy.toJSON(player.getVolumeParameters());
                    PluginResult r = new PluginResult(PluginResult.Status.OK, json);
                    callbackContext.sendPluginResult(r);
                }
            });
            return true;
        } else if (action.equals("version")) {
            if (player ==  null) {
                callbackContext.error("Player not initialized.");
                return false;
            }
            // Read on the plugin thread and answered synchronously, but only once a player exists.
            String version = player.version();
            PluginResult r = new PluginResult(PluginResult.Status.OK, version);
            callbackContext.sendPluginResult(r);
            return true;
        }
        return false;
    }

    /**
     * Each track is converted by TrackProxy, then four fields are added: "name" copies the
     * identifier, "is-active" is the active flag, "has-adaptive-group" is true for a group of 0 or
     * more and false for -1, and "is-closed-caption" is the check below.
     */
    private JSONArray createTracks(List<Track> t) throws JSONException {
        JSONArray tracks = new JSONArray();
        for (Track track : t) {
            JSONObject trackJson = TrackProxy.toJSON(track);
            if (track.getIdentifier() != null) {
                trackJson.put("name", track.getIdentifier());
            }
            // True when the identifier contains "cea608" or "clcp" after its first character. For
            // example, "eng_cea608" gives true; a null identifier gives false.
            trackJson.put("is-closed-caption", track.getIdentifier() != null && (track.getIdentifier().indexOf("cea608") > 0 || track.getIdentifier().indexOf("clcp") > 0));
            trackJson.put("is-active", track.getActive());
            trackJson.put("has-adaptive-group", track.getGroup() >= 0);
            tracks.put(trackJson);
        }
        return tracks;
    }

    /**
     * Sent as {"status":"error","error":code} and kept open, so later updates still reach the
     * script.
     */
    public void onError(int error) {
        JSONObject status = getJSONStatus("error");
        try {
            status.put("error", error);
        } catch (JSONException e) {
            Log.e("belnetra.player", "unable to build json", e);
        }
        sendUpdate(status, true);
    }

    /**
     * Uses the same message shape as onError, with the detailed code in "error".
     */
    public void onDetailedError(int detailedError, int verimatrixError) {
        JSONObject status = getJSONStatus("error");
        try {
            status.put("error", detailedError);
        } catch (JSONException e) {
            Log.e("belnetra.player", "unable to build json", e);
        }
        sendUpdate(status, true);
    }

    /**
     * False without a player, and false in six states: waiting setup, initialized, initial source
     * loading, ended, error and released. Any other state, such as READY or PAUSED, counts as
     * ready. The state is fetched again for each comparison.
     */
    private boolean ready() {
        return this.player != null && this.player.getNativePlayer().getState() != PlayerState.WAITING_SETUP && this.player.getNativePlayer().getState() != PlayerState.INITIALIZED && this.player.getNativePlayer().getState() != PlayerState.SOURCE_INITIAL_LOADING && this.player.getNativePlayer().getState() != PlayerState.ENDED && this.player.getNativePlayer().getState() != PlayerState.ERROR && this.player.getNativePlayer().getState() != PlayerState.RELEASED;
    }

    /**
     * Builds {"status": status}. A JSONException is only logged, and the object is returned either
     * way.
     */
    private JSONObject getJSONStatus(String status) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
        } catch (JSONException e) {
            Log.e("belnetra.player", "unable to build json", e);
        }
        return json;
    }

    private void sendStatus(String status) {
        sendUpdate(getJSONStatus(status), true);
    }

    /**
     * Reporter events carry name, position, error and bitrate. Speed is left out when it is -1, so
     * {"speed":2.0} appears only for events with a known speed.
     */
    private JSONObject getJSONStatus(ReporterEvent reporterEvent) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", reporterEvent.getName());
            json.put("position", reporterEvent.getPosition());
            json.put("error", reporterEvent.getError());
            json.put("bitrate", reporterEvent.getBitrate());
            if (reporterEvent.getSpeed() != -1) {
                json.put("speed", reporterEvent.getSpeed());
            }
        } catch (JSONException e) {
            Log.e("belnetra.player", "unable to build json", e);
        }
        return json;
    }

    private void sendEvent(ReporterEvent reporterEvent) {
        sendUpdate(getJSONStatus(reporterEvent), true);
    }

    /**
     * Drops the update when no kept callback exists, before "initialize" or after "destroy". With
     * keepCallback false the script callback is closed after this message, which is how "destroy"
     * ends the stream.
     */
    private void sendUpdate(JSONObject json, boolean keepCallback) {
        if(playerCallbackContext != null) {
            PluginResult r = new PluginResult(PluginResult.Status.OK, json);
            r.setKeepCallback(keepCallback);
            playerCallbackContext.sendPluginResult(r);
        }
    }

    /**
     * Calls the track getters on whatever thread runs this: the plugin thread for "get_tracks" and
     * the UI thread for "apply_tracks".
     */
    private JSONObject getTracks() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("audio", createTracks(this.player.getAudioTracks()));
        json.put("text", createTracks(this.player.getTextTracks()));
        json.put("video", createTracks(this.player.getVideoTracks()));
        return json;
    }

    /**
     * Maps each player state to a lower-case status string. Waiting setup and initialized send
     * nothing. Initial source loading sends "idle" then "source_initial_loading", in that order,
     * so the script can reset before loading begins.
     */
    public void onStateChanged(PlayerState previousState, PlayerState newState) {
        switch (newState) {
            case WAITING_SETUP:
            case INITIALIZED:
                break;
            case SOURCE_INITIAL_LOADING:
                sendStatus("idle");
                sendStatus("source_initial_loading");
                break;
            case READY:
                sendStatus("ready");
                break;
            case STALLED:
                sendStatus("stalled");
                break;
            case BUFFERING:
                sendStatus("buffering");
                break;
            case SEEKING:
                sendStatus("seeking");
                break;
            case PLAYING_BACKWARD:
                sendStatus("playing_backward");
                break;
            case PLAYING_FORWARD:
                sendStatus("playing_forward");
                break;
            case PLAYING:
                sendStatus("playing");
                break;
            case PAUSED:
                sendStatus("paused");
                break;
            case ENDED:
                sendStatus("ended");
                break;
            case ERROR:
                sendStatus("error");
                break;
            case RELEASED:
                sendStatus("released");
                break;
        }
    }

    private void attachView(View view) {
    }
}
