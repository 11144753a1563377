/*
 * Wraps a native player implementation behind the public player interfaces, and sends each new
 * source through a chain of optional proxies and then optional plugins before handing it to the
 * native player on the main thread. Proxies and plugins are loaded by reflection in the
 * constructor, and each one is simply absent when its class cannot be loaded. While the chain
 * runs, waitingForProxy is set, and calls to prepare or play are recorded as flags that
 * setSourceImpl replays once the source is set. Ad events are posted to the main thread and sent
 * to the ad listeners, and metadata is routed by type to emsg or ID3 listeners. A timeline
 * remapper, when one is set, translates start positions, seek targets and time info.
 */
package co.belnetra.platform;

import static co.belnetra.platform.LogFilter.logState;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.util.Log;

import co.belnetra.platform.common.AdBeginEventData;
import co.belnetra.platform.common.AdBreakBeginEventData;
import co.belnetra.platform.common.AdBreakEndEventData;
import co.belnetra.platform.common.AdEndEventData;
import co.belnetra.platform.common.AdListener;
import co.belnetra.platform.common.AdUnitInAdBreak;
import co.belnetra.platform.common.MetadataListener;
import co.belnetra.platform.common.PlaybackSpeedMethod;
import co.belnetra.platform.common.PlayerEmsgListener;
import co.belnetra.platform.common.PlayerError;
import co.belnetra.platform.common.PlayerErrorListener;
import co.belnetra.platform.common.PlayerEventListener;
import co.belnetra.platform.common.PlayerId3Listener;
import co.belnetra.platform.common.PlayerInterface;
import co.belnetra.platform.common.PlayerInterfaceAds;
import co.belnetra.platform.common.PlayerInterfaceControl;
import co.belnetra.platform.common.PlayerInterfaceDebugging;
import co.belnetra.platform.common.PlayerInterfaceLifecycleHelper;
import co.belnetra.platform.common.PlayerInterfaceListenerManagement;
import co.belnetra.platform.common.PlayerInterfaceLogControl;
import co.belnetra.platform.common.PlayerInterfaceStream;
import co.belnetra.platform.common.PlayerInternalInterface;
import co.belnetra.platform.common.PlayerLogLevel;
import co.belnetra.platform.common.PlayerLogModule;
import co.belnetra.platform.common.PlayerPlugin;
import co.belnetra.platform.common.PlayerPluginFactory;
import co.belnetra.platform.common.PlayerState;
import co.belnetra.platform.common.PlayerStateListener;
import co.belnetra.platform.common.PlayerStreamListener;
import co.belnetra.platform.common.ReportViewOrigin;
import co.belnetra.platform.common.Reporter;
import co.belnetra.platform.common.ReporterPlayerEventSource;
import co.belnetra.platform.common.StreamAdaptationFilter;
import co.belnetra.platform.common.StreamAdaptationListResult;
import co.belnetra.platform.common.StreamInterface;
import co.belnetra.platform.common.TimeInfo;
import co.belnetra.platform.common.TimelineRemapper;
import co.belnetra.platform.common.Track;
import co.belnetra.platform.common.TrackType;
import co.belnetra.platform.common.VolumeParameters;

import com.dorberel.djinni.Future;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

/**
 * Most control, track, listener and time methods pass straight to nativePlayerImpl. This class
 * adds the source chain, the deferral of prepare and play, ad dispatch, metadata routing and
 * position remapping.
 */
public class Player implements ReporterPlayerEventSource,
        PlayerInterface,
        PlayerInterfaceAds,
        PlayerInterfaceControl,
        PlayerInterfaceDebugging,
        PlayerInterfaceLifecycleHelper,
        PlayerInterfaceListenerManagement,
        PlayerInterfaceLogControl,
        PlayerInterfaceStream {
    private static final String TAG = "BelnetraPlatformPlayer";
    private final Context context;
    private final Handler mainHandler;
    /**
     * Template list of proxies. setSource passes a copy to checkProxies because that method
     * removes entries as it goes. doFreeze calls stop on every proxy in this list.
     */
    private final ArrayList<PlayerProxy> proxies;
    /**
     * Consulted in order by checkPlugins. The first plugin whose proxy method returns a Future
     * takes over setting the source.
     */
    private final ArrayList<PlayerPlugin> plugins;
    /**
     * A HashSet, so adding the same listener twice registers it once and callback order is not
     * defined. Changing the set from inside a callback would throw ConcurrentModificationException
     * during the dispatch loop.
     */
    private final Set<AdListener> adListeners;
    private final PlayerSettings settings;
    private final NativePlayerImpl nativePlayerImpl;
    /**
     * Set when an ad begins and cleared when it ends. It is also cleared by setSource and by every
     * freeze or stop path.
     */
    private AdUnitInAdBreak mCurrentAd;
    /**
     * When this is non-null, the lifecycle callbacks forward to it, and play offers it streams
     * that carry an ad-tag-url property.
     */
    private AdsPlayer adsPlayer;
    private Reporter reporter;
    private Stream stream;

    /**
     * True from setSource until the task posted by setSourceImpl runs on the main thread. prepare
     * and play check it to decide whether to defer.
     */
    private boolean waitingForProxy;
    /**
     * Records a prepare call made while waiting for the proxy chain. setSourceImpl replays it and
     * doFreeze clears it.
     */
    private boolean preparing;
    /**
     * Records a play call made while waiting for the proxy chain. It is replayed after any
     * deferred prepare.
     */
    private boolean playing;

    /**
     * When this is null, start positions, seek targets and time info pass through unchanged.
     */
    TimelineRemapper timelineRemapper;

    private PlayerView currentView = null;
    private PlayerStatistics currentStatistics = null;
    private ReportViewOrigin origin;

    /**
     * Maps a scheme id URI to its emsg listener, one listener per key, and a later put replaces
     * the earlier one. Hashtable rejects null keys and values, so registering with a null URI or a
     * null listener throws NullPointerException.
     */
    private final Hashtable<String, PlayerEmsgListener> eMsgMetadataListener = new Hashtable<>();
    /**
     * Keyed by the metadata "type" string of non-emsg events, with one listener per type.
     */
    private final Hashtable<String, PlayerId3Listener> id3MetadataListener = new Hashtable<>();

    /**
     * No reporter is set here, so setSource throws until setReporter supplies an active one.
     */
    @SuppressWarnings("unused")
    public Player(Context context) {
        this(context, null);
    }

    /**
     * Uses a fresh default PlayerSettings, so stop mode falls back to ON_VOD_END_ONLY.
     */
    @SuppressWarnings("unused")
    public Player(Context context,
                  Reporter reporter) {
        this(context, reporter, new PlayerSettings());
    }


    /**
     * The order of steps matters here: nativePlayerImpl must exist before manageSettings sets its
     * stop mode and before the metadata listener below is registered on it.
     */
    public Player(Context context,
                  Reporter reporter,
                  PlayerSettings settings) {

        // Sets the media3 Log level, which is static and therefore affects the whole process, not
        // just this instance.
        Log.setLogLevel(Log.LOG_LEVEL_ALL);
        this.context = context;
        // Work posted here runs on the main thread whichever thread the caller used. This covers
        // source setting, ad dispatch and statistics.
        mainHandler = new Handler(Looper.getMainLooper());
        this.settings = settings;
        this.nativePlayerImpl = new NativePlayerImpl(context, this, reporter);
        this.reporter = reporter;
        this.origin = ReportViewOrigin.UNKNOWN;
        manageSettings();
        if (reporter != null) {
            reporter.attachPlayer(this);
        }

        proxies = new ArrayList<>();
        // Returns null when the class is absent or cannot be built. In that case the proxy list
        // stays empty and setSource goes straight to the plugins.
        PlayerProxy player_proxy = buildPlayerProxy("co.belnetra.platform.StreamIdentifierProxy", this);
        if (player_proxy != null) {
            proxies.add(player_proxy);
            logState(() -> Log.d(TAG, "Proxy added " + player_proxy));
        }

        plugins = new ArrayList<>();
        // The plugin factory receives the settings map. A non-null plugin has already been linked
        // to this player by buildPlayerPlugin.
        PlayerPlugin plugin = buildPlayerPlugin("co.belnetra.platform.ext.zenmetor.ZenmetorPluginFactory", this, settings.getMap());
        if (plugin != null) {
            plugins.add(plugin);
            logState(() -> Log.d(TAG, "Plugin added " + plugin));
        }

        // add local metadata
        this.addMetadataListener(map -> {
            // This internal listener routes each native metadata map to the per-key listeners
            // registered through the add*MetadataListener methods.
            Log.d(TAG, "setMetadataListener");
            // A map without a "type" entry is dropped and no listener is called.
            String type = map.get("type");
            if (type != null) {
                // An emsg event is looked up by its schemeIdUri. For example, {type: "emsg",
                // schemeIdUri: U} reaches the listener registered for U, and nothing happens if
                // none is registered.
                if (type.equals("emsg")) {
                    String schemeIdUri = map.get("schemeIdUri");
                    PlayerEmsgListener listener = eMsgMetadataListener.get(schemeIdUri);
                    if (listener != null) {
                        listener.onMetadata(map);
                    }
                } else {
                    // Any other type string is itself the key. For example, {type: T} reaches the
                    // ID3 listener registered under T.
                    PlayerId3Listener listener = id3MetadataListener.get(type);
                    if (listener != null) {
                        listener.onMetadata(map);
                    }
                }
            }
        });

        currentStatistics = new PlayerStatistics(mainHandler, this);
        adListeners = new HashSet<>();
    }

    /**
     * With settings present, an absent property or Boolean true selects ON_VOD_END_ONLY, and any
     * other value selects ON_UNDERLYING_PLAYER_END. For example, the String "true" is not a
     * Boolean, so it selects ON_UNDERLYING_PLAYER_END. With null settings the stop mode is left
     * untouched.
     */
    private void manageSettings() {
        if (this.settings != null) {
            Object stopOnVodEndOnly = this.settings.getProperty("stop-on-vod-end-only");
            if (stopOnVodEndOnly == null || (stopOnVodEndOnly instanceof Boolean && (boolean) stopOnVodEndOnly)) {
                this.nativePlayerImpl.setStopMode(NativePlayerStopMode.ON_VOD_END_ONLY);
            } else {
                this.nativePlayerImpl.setStopMode(NativePlayerStopMode.ON_UNDERLYING_PLAYER_END);
            }
        }
    }

    @Override
    public void addId3MetadataListener(String type, PlayerId3Listener listener) {
        // Replaces any listener already registered for the same type.
        id3MetadataListener.put(type, listener);
    }

    @Override
    public void removeId3MetadataListener(String type, PlayerId3Listener ignored) {
        // Removes by type alone, so whichever listener is registered for that type goes, even if
        // it is not the one passed in.
        id3MetadataListener.remove(type);
    }

    DebugView getDebugView() {
        // Returns a view only when one has been attached and its debug overlay is active;
        // otherwise returns null.
        if (currentView != null && currentView.isDebugViewActive()) {
            return currentView.getDebugView();
        }
        return null;
    }

    @Override
    public void setup() {
        if (this.nativePlayerImpl != null) {
            this.nativePlayerImpl.setup();
        }
    }

    // API Inner

    public void setCurrentView(PlayerView currentView) {
        // The attached view is used to show and hide debug information and to receive adaptation
        // updates from selectVideoStreamByIndex. Passing null turns those off.
        this.currentView = currentView;
    }

    /**
     * Consumes the list one proxy at a time, recursing either directly or from the asynchronous
     * onStream callback. Each proxy may replace the stream that the next one sees. For example,
     * with [A, B] where A supports the stream, A is removed and started, and its onStream result
     * is then checked against [B].
     */
    private void checkProxies(StreamInterface stream, List<PlayerProxy> proxies, Map<String, Object> options) {
        logState(() -> Log.d(TAG, "checkProxies"));
        // Once every proxy has been tried, the possibly replaced stream moves on to the plugin
        // stage.
        if (proxies.isEmpty()) {
            logState(() -> Log.d(TAG, "checkProxies, empty, check plugin"));
            checkPlugins(stream, options);
            return;
        }
        // remove(0) changes the shared list on purpose, so each recursive call sees only the
        // proxies not yet tried.
        PlayerProxy proxy = proxies.remove(0);
        if (proxy.support(stream)) {
            logState(() -> Log.d(TAG, "Starting proxy " + proxy.getClass().getSimpleName()));
            proxy.start(stream, new PlayerProxy.StreamHandler() {
                @Override
                public void onStream(StreamInterface stream) {
                    checkProxies(stream, proxies, options);
                }

                @Override
                public void onError(PlayerError playerError) {
                    // On a proxy error the chain ends here with the error reported with code 0.
                    // setSourceImpl is not reached, so waitingForProxy stays set and any deferred
                    // prepare or play stays pending.
                    Player.this.nativePlayerImpl.reportError(playerError, 0);
                }
            });
        } else {
            logState(() -> Log.d(TAG, "checkProxies, not supporting stream with name " + proxy.getClass().getSimpleName()));
            // A proxy that does not support the stream is skipped, and the unchanged stream goes
            // to the next proxy.
            checkProxies(stream, proxies, options);
        }
    }

    private void checkPlugins(StreamInterface stream, Map<String, Object> options) {
        // Looks up a public proxy(Stream, Map) method by reflection on each plugin in order. A
        // return value that is not a Future, including null, means the plugin declines and the
        // next one is tried. Reflection failures are logged and also move on to the next plugin.
        for (PlayerPlugin plugin : plugins) {
            try {
                logState(() -> Log.d(TAG, "checkPlugin " + plugin.getClass().getSimpleName()));
                Object future = plugin.getClass().getMethod("proxy", Stream.class, Map.class).invoke(plugin, stream, options);
                if (future instanceof Future<?>) {
                    logState(() -> Log.d(TAG, "checkPlugin have plugin proxy for" + plugin.getClass().getSimpleName()));

                    Future<?> pluginProxy = (Future<?>) future;
                    // The callback casts the resolved value to Stream. setSourceImpl posts to the
                    // main thread, so it does not matter which thread the future completes on.
                    pluginProxy.then(input -> {
                        // If the future fails, the stream is set unchanged, as when no plugin
                        // takes it.
                        try {
                            setSourceImpl((Stream) input.get(), options);
                            logState(() -> Log.d(TAG, "checkPlugin have set source for plugin" + plugin.getClass().getSimpleName()));
                        } catch (InterruptedException e) {
                            logState(() -> Log.d(TAG, "checkPlugins: interrupted for " + plugin.getClass(), e));
                            setSourceImpl(stream, options);
                        } catch (ExecutionException e) {
                            logState(() -> Log.d(TAG, "checkPlugins: execution exception for " + plugin.getClass(), e));
                            setSourceImpl(stream, options);
                        }
                    });
                    // Returning here keeps the final setSourceImpl below from also running, so
                    // each chain sets the source exactly once.
                    return;
                }
            } catch (NoSuchMethodException e) {
                logState(() -> Log.d(TAG, "checkPlugins: no such method proxy for " + plugin.getClass(), e));
            } catch (IllegalAccessException e) {
                logState(() -> Log.d(TAG, "checkPlugins: illegal access for " + plugin.getClass(), e));
            } catch (InvocationTargetException e) {
                logState(() -> Log.d(TAG, "checkPlugins: invocation target exception for " + plugin.getClass(), e));
            }
        }
        // Final step
        logState(() -> Log.d(TAG, "checkPlugin no matching plugin, set source"));
        // Reached only when no plugin returned a Future. The stream coming out of the proxies is
        // used as it is.
        setSourceImpl(stream, options);
    }

    private void setSourceImpl(StreamInterface stream, Map<String, Object> options) {
        // Normalises the start position into a Long stored under "startPositionMs". That key takes
        // precedence, and "start-position" is read and then removed only when "startPositionMs" is
        // absent or null. Integer, Double (truncated) and Long values are accepted, and any other
        // type warns and stores 0. For example, start-position 12.7 becomes 12, is then mapped by
        // the remapper from content time to seek time, and is stored.
        if (options.containsKey("start-position") || options.containsKey("startPositionMs")) {
            long startPositionMs = 0;
            Object startPositionMsObject = options.get("startPositionMs");
            if (startPositionMsObject == null) {
                startPositionMsObject = options.get("start-position");
                options.remove("start-position");
            }
            if (startPositionMsObject instanceof Integer) {
                startPositionMs = (Integer) startPositionMsObject;
            } else if (startPositionMsObject instanceof Double) {
                startPositionMs = ((Double) startPositionMsObject).longValue();
            } else if (startPositionMsObject instanceof Long) {
                startPositionMs = (long) startPositionMsObject;
            } else {
                Log.w(TAG, "startPositionMs type not recognised");
            }
            // When the remapper returns null, the position is kept as given.
            if (timelineRemapper != null) {
                Long newStartPositionMs = timelineRemapper.getSeekPositionForContentPosition(startPositionMs);
                if (newStartPositionMs != null) {
                    startPositionMs = newStartPositionMs;
                }
            }
            options.put("startPositionMs", startPositionMs);
        }
        // Runs on the main thread. The flag is cleared before anything is replayed, so the
        // replayed prepare and play go straight to the native player. A deferred prepare is
        // replayed before a deferred play.
        mainHandler.post(() -> {
            logState(() -> Log.d(TAG, "Proxy completed"));
            waitingForProxy = false;
            nativePlayerImpl.setSource(stream, options);
            if (preparing) {
                logState(() -> Log.d(TAG, "Proxy completed: prepare needed"));
                prepare();
                preparing = false;
            }
            if (playing) {
                logState(() -> Log.d(TAG, "Proxy completed: playing needed"));
                // The flag is cleared before calling play, so the request does not stay recorded
                // after it has been handled.
                playing = false;
                play();
            }
        });
    }

    /**
     * Can be called from any thread. Listeners are always invoked on the main thread through
     * mainHandler.
     */
    public void dispatchAdEvent(Object o) {
        mainHandler.post(() -> dispatchAdEventInMain(o));
    }

    @SuppressWarnings("unused")
    public void dispatchAdEventInMain(Object o) {
        // Event types other than the four handled here are ignored.
        if (o instanceof AdBreakBeginEventData) {
            for (AdListener listener : adListeners) {
                listener.onAdBreakBegin((AdBreakBeginEventData) o);
            }
        } else if (o instanceof AdBeginEventData) {
            AdBeginEventData data = (AdBeginEventData) o;
            // Set before the listeners run, so getCurrentAd already returns the new ad inside
            // onAdBegin.
            mCurrentAd = new AdUnitInAdBreak(data.getAdBreak(), data.getAdUnitIndex());
            for (AdListener listener : adListeners) {
                listener.onAdBegin(data);
            }
        } else if (o instanceof AdEndEventData) {
            for (AdListener listener : adListeners) {
                listener.onAdEnd((AdEndEventData) o);
            }
            // Cleared only after the listeners run, so the ending ad is still current inside
            // onAdEnd.
            mCurrentAd = null;
        } else if (o instanceof AdBreakEndEventData) {
            for (AdListener listener : adListeners) {
                listener.onAdBreakEnd((AdBreakEndEventData) o);
            }
        }
    }

    public PlayerSettings getSettings() {
        return settings;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Needs a public constructor that takes a Player. Every checked reflection failure is logged
     * at debug level and yields null.
     */
    static PlayerProxy buildPlayerProxy(String className, Player player) {
        try {
            Class<?> clazz = Class.forName(className);
            Constructor<?> constructor = clazz.getConstructor(Player.class);
            return (PlayerProxy) constructor.newInstance(player);
        } catch (ClassNotFoundException e) {
            logState(() -> Log.d(TAG, "Player " + className + " not supported in this build (no class found)", e));
        } catch (NoSuchMethodException e) {
            logState(() -> Log.d(TAG, "Player " + className + " not supported in this build (no such method)", e));
        } catch (InvocationTargetException e) {
            logState(() -> Log.d(TAG, "Player " + className + " not supported in this build (invocation target exception)", e));
        } catch (IllegalAccessException e) {
            logState(() -> Log.d(TAG, "Player " + className + " not supported in this build (illegal access)", e));
        } catch (InstantiationException e) {
            logState(() -> Log.d(TAG, "Player " + className + " not supported in this build (instantiation error)", e));
        }
        return null;
    }

    /**
     * Builds the factory through a public no-argument constructor, then calls its build(Map)
     * method by reflection. linkPlayer is called only when build returns a non-null plugin.
     * Failures are logged and yield null.
     */
    static PlayerPlugin buildPlayerPlugin(String className, Player player, Map<String, Object> settings) {
        PlayerPlugin result = null;
        try {
            Class<?> clazz = Class.forName(className);
            PlayerPluginFactory factory = (PlayerPluginFactory) clazz.getConstructor().newInstance();
            Method method = clazz.getMethod("build", Map.class);
            result = (PlayerPlugin) method.invoke(factory, settings);
            if (result != null) {
                result.linkPlayer(player);
            }
        } catch (ClassNotFoundException e) {
            logState(() -> Log.d(TAG, "Player plugin " + className + " not supported in this build (no class found)", e));
        } catch (NoSuchMethodException e) {
            logState(() -> Log.d(TAG, "Player plugin " + className + " not supported in this build (no such method)", e));
        } catch (InvocationTargetException e) {
            logState(() -> Log.d(TAG, "Player plugin " + className + " not supported in this build (invocation target exception)", e));
        } catch (IllegalAccessException e) {
            logState(() -> Log.d(TAG, "Player plugin " + className + " not supported in this build (illegal access)", e));
        } catch (InstantiationException e) {
            logState(() -> Log.d(TAG, "Player plugin " + className + " not supported in this build (instantiation error)", e));
        }
        return result;
    }

    private void doFreeze(Boolean freezeAndResetPosition) {
        // Stops every proxy in the template list, including one that may be running for the
        // current source.
        proxies.forEach(PlayerProxy::stop);

        // The Boolean chooses whether the native freeze also resets the playback position: true
        // for stop and freezeAndResetPosition, false for freeze.
        this.nativePlayerImpl.freeze(freezeAndResetPosition);

        // exit Ad Break
        mCurrentAd = null;

        // exit flows
        preparing = false;
        // waitingForProxy is not changed here, only the deferred prepare and play requests are
        // dropped.
        playing = false;
    }

    @Override
    public String version() {
        return "release.0.71.20";
    }

    @Override
    public void setReporter(Reporter reporter) {
        // The old reporter is detached before the switch. The new reporter is attached
        // unconditionally, so a non-null argument is expected.
        if (this.reporter != null) {
            this.reporter.detachPlayer(this);
        }
        this.reporter = reporter;
        if (nativePlayerImpl != null) {
            this.nativePlayerImpl.setReporter(reporter);
        }
        reporter.attachPlayer(this);
    }

    @Override
    public PlayerInternalInterface getNativePlayer() {
        // Returns the live implementation itself, so callers act on the same native player this
        // class uses.
        return this.nativePlayerImpl;
    }

    // API

    @Override
    public void setSource(StreamInterface stream) {
        this.setSource(stream, null);
    }

    @SuppressWarnings("unused")
    public void setSource(StreamInterface stream, Map<String, Object> options) {
        // Preconditions: an active reporter, a stream that is a Stream, and, with a reporter set,
        // either a URI or a download id. Each failed check throws a RuntimeException before any
        // state changes.
        if (reporter == null || !reporter.active()) {
            throw new RuntimeException("Belnetra SDK is not active anymore " + reporter);
        }
        if (!(stream instanceof Stream)) {
            throw new RuntimeException("Provide stream is not an instance of Stream");
        }
        Stream streamImpl = (Stream) stream;

        // Clear current ad
        mCurrentAd = null;

        // manage options
        Map<String, Object> options_impl;
        if (options == null) {
            options_impl = new HashMap<>();
        } else {
            // The caller's map is copied because setSourceImpl removes and adds keys.
            options_impl = new HashMap<>(options);
        }
        if (options_impl.containsKey("origin")) {
            // The value must be a ReportViewOrigin, or the cast throws. The origin is kept for
            // later sources that do not supply one.
            this.origin = (ReportViewOrigin) options_impl.get("origin");
        }
        if (this.reporter != null) {
            HashMap<String, String> moreOptions = new HashMap<>();
            // The medium.reference property is passed to the reporter in string form as an extra
            // view option.
            if (streamImpl.getProperty("medium.reference") != null) {
                moreOptions.put("medium.reference", streamImpl.getProperty("medium.reference").toString());
            }
            String uri;
            if (streamImpl.getUri() != null) {
                uri = streamImpl.getUri().toString();
            } else if (stream.getDownloadId() != null) {
                uri = stream.getDownloadId();
            } else {
                throw new RuntimeException("Player.setSource:unsupportedSource");
            }
            String mimetype = stream.getContentType();
            // A missing content type is reported as an empty string.
            mimetype = (mimetype == null ? "" : mimetype);
            this.reporter.reportView(stream.getName(), uri, mimetype, this.origin, moreOptions);
        }
        this.stream = streamImpl;
        // Set before the chain starts, so prepare or play calls made in the meantime, including
        // from synchronous proxy callbacks, are deferred.
        waitingForProxy = true;
        // checkProxies removes entries from the list it receives, so it gets a copy of the
        // template list.
        checkProxies(stream, new ArrayList<>(proxies), options_impl);
    }

    @Override
    public void prepare() {
        // While the proxy chain is pending, the request is only recorded, and setSourceImpl
        // replays it.
        if (!waitingForProxy) {
            logState(() -> Log.d(TAG, "Calling player prepare, no proxy"));
            this.nativePlayerImpl.prepare();
        } else {
            logState(() -> Log.d(TAG, "Call to player prepare delayed, waiting for proxies"));
            preparing = true;
        }
    }

    @Override
    public void freeze() {
        doFreeze(false);
    }

    @Override
    public void freezeAndResetPosition() {
        doFreeze(true);
    }

    @Override
    public void destroy() {
        // Freezes without resetting the position and then unlinks every plugin. The proxy list
        // itself is kept.
        freeze();
        plugins.forEach(PlayerPlugin::unlinkPlayer);
    }

    @Override
    public VolumeParameters getVolumeParameters() {
        return nativePlayerImpl.getVolumeParameters();
    }

    @Override
    public void setVolumeParameters(VolumeParameters parameters) {
        nativePlayerImpl.setVolumeParameters(parameters);
    }

    @Override
    public String getDrmProperty(String name) {
        return null;
    }

    @Override
    public void setLogLevel(PlayerLogLevel level) {
        // TRACE and DEBUG both map to LOG_LEVEL_ALL because media3 Log has no finer level. The
        // setting is process-wide.
        switch (level) {
            case L_TRACE:
                Log.setLogLevel(Log.LOG_LEVEL_ALL);
                break;
            case L_DEBUG:
                Log.setLogLevel(Log.LOG_LEVEL_ALL);
                break;
            case L_INFO:
                Log.setLogLevel(Log.LOG_LEVEL_INFO);
                break;
            case L_WARNING:
                Log.setLogLevel(Log.LOG_LEVEL_WARNING);
                break;
            case L_ERROR:
                Log.setLogLevel(Log.LOG_LEVEL_ERROR);
                break;
        }
    }

    @Override
    public PlayerLogLevel getLogLevel() {
        return null;
    }

    @Override
    public void enableLogForModules(ArrayList<PlayerLogModule> modules) {
        // Enables logging module by module through LogFilter, which logState calls consult.
        modules.forEach(LogFilter::activateModule);
    }

    @Override
    public void disableLogForModules(ArrayList<PlayerLogModule> modules) {
        modules.forEach(LogFilter::deactivateModule);
    }

    @Override
    public void displayDebugInformation() {
        // Does nothing when no view is attached.
        if (currentView != null) {
            currentView.showDebugView();
        }
    }

    @Override
    public void hideDebugInformation() {
        if (currentView != null) {
            currentView.hideDebugView();
        }
    }

    @Override
    public AdUnitInAdBreak getCurrentAd() {
        return mCurrentAd;
    }

    @Override
    public AdListener addAdListener(AdListener listener) {
        // Returns the same instance it was given. Adding a listener that is already registered has
        // no effect.
        adListeners.add(listener);
        return listener;
    }

    @Override
    public void removeAdListener(AdListener listener) {
        adListeners.remove(listener);
    }

    @Override
    public void setTimelineRemapper(TimelineRemapper timelineRemapper) {
        // Passing null turns remapping off for start positions, seeks and time info.
        this.timelineRemapper = timelineRemapper;
    }

    @Override
    public void addPlayerStreamListener(PlayerStreamListener listener) {
        this.nativePlayerImpl.addPlayerStreamListener(listener);
    }

    @Override
    public void removePlayerStreamListener(PlayerStreamListener listener) {
        this.nativePlayerImpl.removePlayerStreamListener(listener);
    }

    @Override
    public void addPlayerStateListener(PlayerStateListener listener) {
        this.nativePlayerImpl.addPlayerStateListener(listener);
    }

    @Override
    public void removePlayerStateListener(PlayerStateListener listener) {
        this.nativePlayerImpl.removePlayerStateListener(listener);
    }

    @Override
    public void addMetadataListener(MetadataListener listener) {
        if (this.nativePlayerImpl != null) {
            // The internal metadata router registered in the constructor is one of the listeners
            // kept by the native player, so it sits beside any added here.
            this.nativePlayerImpl.addMetadataListener(listener);
        }
    }

    @Override
    public void removeMetadataListener(MetadataListener listener) {
        if (this.nativePlayerImpl != null) {
            this.nativePlayerImpl.removeMetadataListener(listener);
        }
    }

    @Override
    public void addPlayerErrorListener(PlayerErrorListener listener) {
        if (this.nativePlayerImpl != null) {
            this.nativePlayerImpl.addPlayerErrorListener(listener);
        }
    }

    @Override
    public void removePlayerErrorListener(PlayerErrorListener listener) {
        if (this.nativePlayerImpl != null) {
            this.nativePlayerImpl.removePlayerErrorListener(listener);
        }
    }

    @Override
    public void addEmsgMetadataListener(String schemeIdUri, PlayerEmsgListener listener) {
        // Replaces any listener already registered for the same scheme id URI.
        eMsgMetadataListener.put(schemeIdUri, listener);
    }

    @Override
    public void removeEmsgMetadataListener(String schemeIdUri, PlayerEmsgListener ignoredListener) {
        // Removes by scheme id URI alone, whichever listener is registered for it.
        eMsgMetadataListener.remove(schemeIdUri);
    }

    @Override
    public void addEventSourceListener(PlayerEventListener listener) {
    }

    @Override
    public void removeEventSourceListener(PlayerEventListener listener) {
    }

    @Override
    public void onPause() {
        // Only an existing ads player is paused. The content player is not touched here.
        if (adsPlayer != null) {
            adsPlayer.pause();
        }
    }

    @Override
    public void onResume() {
        if (adsPlayer != null) {
            adsPlayer.resume();
        }
    }

    @Override
    public void onStart() {
        // Either call may be deferred if a source is still going through the proxy chain.
        prepare();
        play();
    }

    @Override
    public void onStop() {
        if (adsPlayer != null) {
            // Stops ads first, then runs destroy, which unlinks the plugins. onStart does not link
            // them again.
            adsPlayer.stop();
        }
        destroy();
    }

    @Override
    public boolean isPlaying() {
        // Any state other than PLAYING, including loading or buffering, returns false.
        return this.nativePlayerImpl.getState() == PlayerState.PLAYING;
    }

    @Override
    public void pause() {
        this.nativePlayerImpl.pause();
    }

    @Override
    public void play() {
        logState(() -> Log.d(TAG, "play"));
        // Deferral comes first, so a play call made during the proxy chain is replayed later
        // rather than checked against a stream here.
        if (waitingForProxy) {
            logState(() -> Log.d(TAG, "play: waiting for proxy"));
            playing = true;
            return;
        }
        if (stream == null) {
            Log.e(TAG, "play: no stream");
            return;
        }
        // The property must be a String or the cast throws. When the ads player declines the tag,
        // playback falls through to the content.
        String adTagUrl = (String) stream.getProperty("ad-tag-url");
        if (adTagUrl != null && adsPlayer != null) {
            if (adsPlayer.play(adTagUrl)) {
                logState(() -> Log.d(TAG, "play: handled by adsPlayer"));
                return;
            }
        }
        logState(() -> Log.w(TAG, "PLAYER_STATE " + this.nativePlayerImpl.getState()));
        // During initial loading the native player is only told to start once the load is done. In
        // every other state it resumes at once.
        if (this.nativePlayerImpl.getState() == PlayerState.SOURCE_INITIAL_LOADING) {
            this.nativePlayerImpl.setFirstPlayNeeded(true);
        } else {
            this.nativePlayerImpl.resume();
        }
    }

    @Override
    public void resume() {
        // Same path as play, including deferral and the ad handling.
        play();
    }

    @Override
    public void stop() {
        // Same as freezeAndResetPosition.
        doFreeze(true);
    }

    @Override
    public void setPlaybackSpeed(float playbackSpeed, PlaybackSpeedMethod pitchAdjustment) {
        this.nativePlayerImpl.setPlaybackSpeed(playbackSpeed, pitchAdjustment);
    }

    @Override
    public float getPlaybackSpeedRate() {
        return this.nativePlayerImpl.getPlaybackSpeedRate();
    }

    @Override
    public Integer selectVideoStreamByIndex(Integer index,
                                            boolean lockStreamSelection,
                                            StreamAdaptationFilter selectionFilter) {
        // Returns -1 unless a track was selected. Index ≥ 0 with lock: locks the track with that
        // index and returns it, or -1 if absent. Index ≥ 0 without lock: clears the selection and
        // returns -1. Otherwise a positive filter bitrate caps the bitrate, and any other case
        // clears the selection. In those last two cases selectionFilter must be non-null.
        Integer selectedTrackIndex = -1;
        if ((index != null) && (index >= 0)) {
            if (lockStreamSelection) {
                List<Track> selectedTracks = this.nativePlayerImpl.getVideoTracks().stream().filter(t -> t.getIndex() == index.intValue()).collect(Collectors.toList());
                if (!selectedTracks.isEmpty()) {
                    this.nativePlayerImpl.setLockedTrack(selectedTracks.get(0));
                    selectedTrackIndex = selectedTracks.get(0).getIndex();
                } else {
                    Log.i(TAG, "Track with index " + index +
                            " requested to be locked but is not found");
                }
            } else {
                this.nativePlayerImpl.clearVideoTrackSelection();
            }
        } else if (selectionFilter.getBitrate() > 0) {
            this.nativePlayerImpl.setMaximumVideoBitrate(selectionFilter.getBitrate());
            {
                // Picks the first track in native list order with a bitrate at or below the cap,
                // not the highest such one. For example, bitrates [3M, 800k, 900k] with a 1M cap
                // return the 800k track's index.
                List<Track> selectedTracks = this.nativePlayerImpl.getVideoTracks().stream().filter(t -> t.getBitrate() <= selectionFilter.getBitrate()).collect(Collectors.toList());
                if (!selectedTracks.isEmpty()) {
                    selectedTrackIndex = selectedTracks.get(0).getIndex();
                }
            }
        } else {
            this.nativePlayerImpl.clearVideoTrackSelection();
        }

        // Keeps an active debug overlay in step with the new lock and bitrate state.
        if (currentView != null && currentView.isDebugViewActive()) {
            currentView.getDebugView().updateAdaptationLocked(this.nativePlayerImpl.isVideoTrackLocked());
            currentView.getDebugView().updateMaximumBitrate(this.nativePlayerImpl.getMaximumVideoBitrate());
        }
        return selectedTrackIndex;
    }

    @Override
    public Integer selectVideoStreamById(String id,
                                         boolean lockStreamSelection,
                                         StreamAdaptationFilter selectionFilter) {
        // Only the first track with a matching identifier is used. A match is handed to
        // selectVideoStreamByIndex, so without a lock the result is still -1.
        List<Track> selectedTracks = this.nativePlayerImpl.getVideoTracks().stream().filter(t -> t.getIdentifier().equals(id)).collect(Collectors.toList());
        if (!selectedTracks.isEmpty()) {
            return this.selectVideoStreamByIndex(selectedTracks.get(0).getIndex(),
                    lockStreamSelection, selectionFilter);
        }
        return -1;
    }

    @Override
    public void applyTracks() {
        Log.d(TAG, "VGP Received request to apply current track selection");
        this.nativePlayerImpl.applyTracks();
    }

    @Override
    public void toggleTrack(Track track, boolean enabled) {
        // A null track is ignored.
        if (track != null) {
            Log.d(TAG, "VGP Received request to " + (enabled ? "enable" : "disable") + " track with id: " + (track.getIdentifier() != null ? track.getIdentifier() : "!!!null")
                    + ", language:" + (track.getLanguage() != null ? track.getLanguage() : "!!!null"));
            this.nativePlayerImpl.toggleTrack(track, enabled);
            // Only audio and text tracks with a known language are reported, together with the
            // current position in milliseconds cast to int.
            if (reporter != null && track.getLanguage() != null) {
                if (track.getType() == TrackType.AUDIO) {
                    reporter.reportSelectAudioTrack(track.getLanguage(), (int) this.getCurrentPosition());
                } else if (track.getType() == TrackType.TEXT) {
                    reporter.reportSelectSubtitles(track.getLanguage(), (int) this.getCurrentPosition());
                }
            }
        }
    }

    @Override
    public void seekTo(long positionInMs) {
        logState(() -> Log.d(TAG, "Request to seekTo " + positionInMs));
        long finalPositionInMs = positionInMs;
        // With a remapper set, the requested position is mapped through the current time info. The
        // seek is dropped without any error if the time info or the mapped position is null.
        if (timelineRemapper != null) {
            TimeInfo timeInfo = this.nativePlayerImpl.getTimeInfo();
            if (timeInfo == null) {
                return;
            }
            Long newPosition = timelineRemapper.getSeekPosition(timeInfo, positionInMs);
            if (newPosition == null) {
                return;
            }
            logState(() -> Log.d(TAG, "seekTo result " + newPosition));
            logState(() -> Log.d(TAG, "seekTo result virtual " + timelineRemapper.getSeekPositionForContentPosition(positionInMs)));
            finalPositionInMs = newPosition;
        }
        this.nativePlayerImpl.seekToMs(finalPositionInMs);
    }

    @Override
    public void trick(float rate) {
        // Only logs the request; the playback rate is not changed.
        Log.i(TAG, "Trick requested, but not yet available, with speed " + rate);
    }


    // gets

    @Override
    public StreamAdaptationListResult getStreamDefinitions(final StreamAdaptationFilter selectionFilter) {
        // A null filter returns every track. Otherwise only video tracks are filtered, and audio
        // and text are returned in full. A bitrate of 1 or less turns the bitrate check off, and a
        // height or width below 1 turns that check off.
        if (selectionFilter == null) {
            return new StreamAdaptationListResult(
                    this.nativePlayerImpl.getVideoTracks(),
                    this.nativePlayerImpl.getAudioTracks(),
                    this.nativePlayerImpl.getTextTracks());
        }
        // The bitrate check is strict while the height and width checks are inclusive. For
        // example, with a 2M bitrate and 720 height, a 2M 720p track is excluded and a 1.5M 720p
        // track is kept. Dimension checks unbox the track's height and width, so those must be
        // non-null.
        return new StreamAdaptationListResult(
                this.nativePlayerImpl.getVideoTracks().stream().filter(t ->
                        (selectionFilter.getBitrate() <= 1 || (selectionFilter.getBitrate() > 0 &&
                                t.getBitrate() < selectionFilter.getBitrate()))
                                &&
                                (selectionFilter.getVideo() == null ||
                                        (selectionFilter.getVideo().getHeight() < 1 ||
                                                (selectionFilter.getVideo().getHeight() > 0 &&
                                                        t.getHeight().intValue() <= selectionFilter.getVideo().getHeight())))
                                &&
                                (selectionFilter.getVideo() == null ||
                                        (selectionFilter.getVideo().getWidth() < 1 ||
                                                (selectionFilter.getVideo().getWidth() > 0 &&
                                                        t.getWidth().intValue() <= selectionFilter.getVideo().getWidth())))
                )
                        .collect(Collectors.toCollection(ArrayList::new)),
                this.nativePlayerImpl.getAudioTracks(),
                this.nativePlayerImpl.getTextTracks());
    }

    @Override
    public TimeInfo getTimeInfo() {
        // Remapped view of the raw native time info. It is null when the native player reports
        // none.
        TimeInfo timeInfo = getTimeInfoRaw();
        if (timeInfo != null && timelineRemapper != null) {
            timeInfo = timelineRemapper.getTimeInfo(timeInfo);
        }
        return timeInfo;
    }

    @Override
    public TimeInfo getTimeInfoRaw() {
        if (this.nativePlayerImpl == null) {
            return null;
        }
        // Native time info before any remapping. setSourceImpl and seekTo work against this view.
        return this.nativePlayerImpl.getTimeInfo();
    }

    @Override
    public ArrayList<Track> getAudioTracks() {
        return this.nativePlayerImpl.getAudioTracks();
    }

    @Override
    public ArrayList<Track> getVideoTracks() {
        return this.nativePlayerImpl.getVideoTracks();
    }

    @Override
    public ArrayList<Track> getTextTracks() {
        return this.nativePlayerImpl.getTextTracks();
    }

    @Override
    public long getCurrentPosition() {
        // Position in milliseconds as reported by the native player, without remapping.
        return this.nativePlayerImpl.getPositionMs();
    }

    @Override
    public long getDuration() {
        return this.nativePlayerImpl.getDurationMs();
    }

}
