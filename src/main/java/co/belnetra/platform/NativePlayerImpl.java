/*
 * Wraps an ExoPlayer behind the platform player interfaces. setSource stores the stream and
 * options; prepare then builds a media source in a background task, and when that finishes the
 * player is given the source and prepared. initializeTracks turns the player's Tracks into the
 * audio, video and subtitle lists, and on its first run for a source it applies the start position
 * and language preferences. Track changes collect in the shared builder and disabled array until
 * applyTracks commits them, while the video lock and bitrate methods commit at once. The class is
 * also the DRM session manager provider, creating a Widevine manager when the stream has a license
 * server property.
 */
package co.belnetra.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.Log;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.SeekParameters;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.dash.DefaultDashChunkSource;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.offline.DownloadRequest;
import androidx.media3.exoplayer.smoothstreaming.DefaultSsChunkSource;
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import co.belnetra.platform.common.DrmEvent;
import co.belnetra.platform.common.KeySystemId;
import co.belnetra.platform.common.MetadataListener;
import co.belnetra.platform.common.PlaybackSpeedMethod;
import co.belnetra.platform.common.PlayerError;
import co.belnetra.platform.common.PlayerErrorListener;
import co.belnetra.platform.common.PlayerInternalInterface;
import co.belnetra.platform.common.PlayerInternalInterfaceControl;
import co.belnetra.platform.common.PlayerInternalInterfaceListenerManagement;
import co.belnetra.platform.common.PlayerInternalInterfaceStream;
import co.belnetra.platform.common.PlayerState;
import co.belnetra.platform.common.PlayerStateListener;
import co.belnetra.platform.common.PlayerStreamListener;
import co.belnetra.platform.common.Reporter;
import co.belnetra.platform.common.StreamAdaptationListResult;
import co.belnetra.platform.common.StreamInterface;
import co.belnetra.platform.common.StreamRole;
import co.belnetra.platform.common.StreamType;
import co.belnetra.platform.common.TimeInfo;
import co.belnetra.platform.common.Track;
import co.belnetra.platform.common.TrackType;
import co.belnetra.platform.common.VolumeParameters;

import com.google.common.collect.ImmutableList;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Besides the player interfaces, the class serves as the DrmSessionManagerProvider for every media
 * source factory it builds, so those factories call get() to obtain the current DRM session
 * manager.
 */
class NativePlayerImpl implements PlayerInternalInterface,
        PlayerInternalInterfaceControl,
        PlayerInternalInterfaceListenerManagement,
        PlayerInternalInterfaceStream,
        DrmSessionManagerProvider {


    private static final String TAG = "NativePlayerImpl";

    /**
     * A single cookie manager shared by every instance; the static block creates it once and sets
     * its policy to accept cookies only from the server that sent the response.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Set to false in the constructor, so the player starts with playWhenReady off until the
     * autoplay option, resume or play changes it.
     */
    private final boolean shouldAutoPlay;
    /**
     * It is registered as listener and analytics listener on the player and as event listener on
     * each built media source, so it must be assigned before initExoPlayer runs.
     */
    private final NativePlayerEventResponder nativePlayerEventResponder;
    /**
     * Used for DRM license requests through buildDrmSessionManager; prepareInternal points it at
     * the current stream before each build.
     */
    private final BelnetraHttpDataSourceFactory belnetraDataSourceFactory;
    /**
     * Data source factory handed to the HLS, DASH, Smooth and progressive source factories in
     * buildMediaSource, and checked by cleanDataSourceCookie.
     */
    private final DataSource.Factory mediaDataSourceFactory;
    private final Context context;
    private final Player parent;
    private final ExoPlayer player;
    /**
     * Holds the audio, subtitle and video track lists; initializeTracks clears and refills them
     * through these getters, and the track getters return them.
     */
    private final StreamAdaptationListResult manifestTracks;
    /**
     * Main-looper handler on which media source events and error listener callbacks are delivered.
     */
    private final Handler mainHandler;
    /**
     * State listeners, notified synchronously by setState in the order they were added; add
     * rejects duplicates.
     */
    private final ArrayList<PlayerStateListener> playerStateListeners;
    private final ArrayList<PlayerErrorListener> playerErrorListeners;
    /**
     * Cleared on each prepare; filled either by buildMediaSource for the new stream or lazily by
     * get().
     */
    private DrmSessionManager drmSessionManager;
    private DefaultTrackSelector trackSelector;
    /**
     * Pending track selection parameters shared by setSelectionOnStart, initializeTracks and
     * toggleTrack; applyTracks commits it and sets it back to null, and the video lock and bitrate
     * methods replace it.
     */
    private DefaultTrackSelector.Parameters.Builder builder;
    /**
     * One disable flag per renderer index; applyTracks copies every entry into the selector
     * parameters.
     */
    private boolean[] disabled;
    /**
     * Maps a C.TRACK_TYPE_* value (0 to 6) to its renderer index; when several renderers have the
     * same type, the last one found wins.
     */
    private int[] trackTypeToRendererIndex;
    /**
     * The latest media source build; prepareInternal and freeze cancel it if it has not finished.
     */
    private BuildMediaSourceTask task;
    /**
     * False after setSource and true after the first initializeTracks call, so start-up selection
     * and seeking happen once per source.
     */
    private boolean trackInitialized;
    /**
     * Null until setSource and again after freeze; prepareInternal, pause and freeze check it
     * before acting.
     */
    private StreamInterface sourceStream;
    /**
     * Options from setSource; the keys read are startPositionMs, autoplay and
     * preferred-language-matrix.
     */
    private Map<String, Object> streamOptions;
    /**
     * Start position for the next source; C.TIME_UNSET means the stream's default position.
     */
    private long playerPositionMs = C.TIME_UNSET;
    /**
     * freeze sets the ENDED state only when this is ON_UNDERLYING_PLAYER_END.
     */
    private NativePlayerStopMode stopMode = NativePlayerStopMode.ON_VOD_END_ONLY;
    private PlayerState currentState = PlayerState.WAITING_SETUP;
    private boolean firstPlayNeeded = false;
    private Track lockedTrack = null;
    /**
     * Integer.MAX_VALUE means no cap; the setter maps zero or negative input to it.
     */
    private int maximumVideoBitrate = Integer.MAX_VALUE;
    private Reporter reporter;

    /**
     * Must run on the main looper, because initExoPlayer throws otherwise.
     */
    public NativePlayerImpl(Context context,
                            Player parent,
                            @androidx.annotation.Nullable Reporter reporter) {
        // Install the shared cookie manager as the process-wide default.
        if(CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            Log.d(TAG, "Configuring network stack cookie manager");
            // The identity check above makes later constructions skip this step; any other default
            // handler is replaced.
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        this.context = context;
        this.parent = parent;
        this.reporter = reporter;
        this.shouldAutoPlay = false;
        // Created before initExoPlayer, which registers it on the player.
        this.nativePlayerEventResponder = new NativePlayerEventResponder(this, reporter);
        this.player = this.initExoPlayer();
        // Muted false with a null volume makes setVolumeParameters set the player volume to 1.0.
        this.setVolumeParameters(new VolumeParameters(false, null));
        this.mainHandler = new Handler(Looper.getMainLooper());
        final String userAgent = Platform.getUserAgent(
                context, "SampleMediaPlayer/Java");
        this.belnetraDataSourceFactory = new BelnetraHttpDataSourceFactory(
                userAgent,
                120000,
                120000,
                true);
        this.mediaDataSourceFactory = new DefaultDataSource.Factory(
                context,
                Platform.getDataSourceFactory(context));
        // Starts with three empty lists, so the track getters return empty lists until tracks are
        // known.
        this.manifestTracks = new StreamAdaptationListResult(
                new ArrayList<>(),
                new ArrayList<>(),
                new ArrayList<>());
        this.playerStateListeners = new ArrayList<>();
        this.playerErrorListeners = new ArrayList<>();
    }

    /**
     * Creates the ExoPlayer instance. Must be called on the main looper.
     *
     * @return A new exoplayer instance
     */
    private ExoPlayer initExoPlayer() {
        // Throws a RuntimeException off the main looper, which makes construction fail.
        if(Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException(
                    "Player initialization must require to be performed on main UI thread");
        }

        // Kept in a field so the builder and video limit methods can read and replace its
        // parameters later.
        this.trackSelector = new DefaultTrackSelector(this.context);
        // CLOSEST_SYNC makes seeks land on the sync frame nearest the requested time instead of
        // decoding up to the exact position.
        ExoPlayer player = new ExoPlayer.Builder(context)
                .setMediaSourceFactory(this.createMediaSourceFactory())
                .setRenderersFactory(new DefaultRenderersFactory(this.context))
                .setSeekParameters(SeekParameters.CLOSEST_SYNC)
                .setTrackSelector(this.trackSelector).build();
        // The same responder receives both player events and analytics events.
        player.addListener(this.nativePlayerEventResponder);
        player.addAnalyticsListener(this.nativePlayerEventResponder);
        // The renderer map exists from the start, so track changes before or without the start
        // selection find it; setSelectionOnStart() refills it per source.
        this.disabled = new boolean[player.getRendererCount()];
        this.trackTypeToRendererIndex = new int[7];
        for (int i = 0; i < player.getRendererCount(); i++) {
            this.trackTypeToRendererIndex[player.getRendererType(i)] = i;
        }
        // Playback does not start on prepare unless something sets playWhenReady to true.
        player.setPlayWhenReady(this.shouldAutoPlay);
        return player;
    }

    public boolean isFirstPlayNeeded(){
        return firstPlayNeeded;
    }

    public void setFirstPlayNeeded(boolean state){
        firstPlayNeeded = state;
    }

    /**
     * freeze reads this value to decide whether to move to ENDED.
     */
    public void setStopMode(NativePlayerStopMode value) {
        this.stopMode = value;
    }

    public NativePlayerStopMode getStopMode() { return this.stopMode; }

    /**
     * Maps renderers to track types and applies the initial language selection taken from the
     * stream options.
     */
    private void setSelectionOnStart() {
        LogFilter.logState(() -> Log.d(TAG, "setSelectionOnStart: " + player.getRendererCount()));
        // Rebuilds the renderer maps from the current renderer list, clearing every disable flag.
        disabled = new boolean[player.getRendererCount()];
        trackTypeToRendererIndex = new int[7];
        for (int i = 0; i < player.getRendererCount(); i++) {
            int trackType = player.getRendererType(i);
            int rendererIndex = i;
            LogFilter.logState(() -> Log.d(TAG,
                    "setSelectionOnStart: [trackType=" + DebugString.getTrackTypeAsString(trackType) + ", rendererIndex=" + rendererIndex +"]"));
            trackTypeToRendererIndex[trackType] = i;
            disabled[i] = false;
        }
        int textRenderer = trackTypeToRendererIndex[C.TRACK_TYPE_TEXT];
        disabled[textRenderer] = false; // might be disabled when parameters are built in this
                                        // function
        if (builder == null) {
            builder = trackSelector.buildUponParameters();
        }
        // Relies on setSource having stored the options. Only the first pair of the matrix is used
        // here, as [audioLanguage, subtitleLanguage]; for example [["fr",""]] prefers French audio
        // and disables the text renderer.
        if(streamOptions.containsKey("preferred-language-matrix")) {
            try {
                JSONArray matrix = (JSONArray)(streamOptions.get("preferred-language-matrix"));
                // These early returns skip setParameters at the end, so nothing from this call
                // reaches the selector yet; the builder keeps it for a later commit.
                if(matrix == null || matrix.length() < 1) {
                    return;
                }
                JSONArray languages = (JSONArray) matrix.get(0);
                if (languages.length() != 2) {
                    return;
                }
                String audioLang = (String) languages.get(0);
                String subtitleLang = (String) languages.get(1);
                // An empty audio language leaves the existing audio preference unchanged.
                if (!audioLang.isEmpty()) {
                    builder.setPreferredAudioLanguage(audioLang);
                }
                // An empty subtitle language disables the text renderer both in the builder and in
                // the disabled array that applyTracks copies.
                if (subtitleLang.isEmpty()) {
                    builder.setRendererDisabled(textRenderer, true);
                    disabled[textRenderer] = true;
                } else {
                    builder.setRendererDisabled(textRenderer, false);
                    // Allowing undetermined-language text lets tracks without a language tag still
                    // be chosen when the preferred one is missing.
                    builder.setSelectUndeterminedTextLanguage(true);
                    builder.setPreferredTextLanguage(subtitleLang);
                    disabled[textRenderer] = false;
                }
            } catch(JSONException e) {
                // On a decode error the builder is still committed below with whatever was set
                // before the failure.
                Log.w(TAG, "setSelectionOnStart:JSON decode error", e);
            }
        }
        trackSelector.setParameters(builder);

    }

    /**
     * Builds the media source of the current stream in a background task.
     */
    private synchronized void prepareInternal() {
        LogFilter.logState(() -> Log.d(TAG, "prepareInternal"));
        // setSource must come first; without a stream nothing is built.
        if(this.sourceStream == null) {
            Log.e(TAG, "prepareInternal:no stream");
            return;
        }

        // Cookies are reset on every prepare so a new source does not inherit cookies from the
        // previous one.
        this.cleanDataSourceCookie();
        // License requests made through this factory then carry the new stream.
        this.belnetraDataSourceFactory.setStream(this.sourceStream);
        // Dropping the previous manager makes buildMediaSource or get() create one for the new
        // stream.
        this.drmSessionManager = null;
        // A build still running for a previous source must not load that source later.
        if (this.task != null && this.task.getStatus() != AsyncTaskV2.Status.FINISHED) {
            this.task.cancel(true);
        }
        // A new task per prepare: it runs buildMediaSource, then onPostExecute hands the result to
        // the player.
        this.task = new BuildMediaSourceTask();
        this.task.execute(this.sourceStream);
    }

    /**
     * Resets the cookies held by the Cronet cookie data source factory, if one is in use.
     */
    private void cleanDataSourceCookie() {
        LogFilter.logSource(() -> Log.d(TAG, "cleanDataSourceCookie"));
        // Uses this instance's factory when it is a CronetCookieDataSourceFactory, otherwise the
        // platform's current factory; if neither is one, nothing is reset.
        DataSource.Factory cookieSourceFactory = this.mediaDataSourceFactory instanceof CronetCookieDataSourceFactory ?
                this.mediaDataSourceFactory :
                Platform.getCurrentDataSourceFactory();

        if(cookieSourceFactory instanceof CronetCookieDataSourceFactory) {
            ((CronetCookieDataSourceFactory)cookieSourceFactory).setCookieList(new ArrayList<>());
            LogFilter.logSource(()->Log.d(TAG, "Have reset cookie for CronetCookieDataSourceFactory"));
        }
    }

    /**
     * Media source factory using this instance as drm session manager provider.
     *
     * @return The new media source factory
     */
    private MediaSource.Factory createMediaSourceFactory() {
        LogFilter.logSource(()->Log.d(TAG, "createMediaSourceFactory"));
        // Registering this instance as DRM provider makes sources built by the player's own
        // factory call get() for their session manager.
        return new DefaultMediaSourceFactory(this.context)
                .setDataSourceFactory(this.mediaDataSourceFactory)
                .setDrmSessionManagerProvider(this);
    }


    /**
     * Runs inside BuildMediaSourceTask. Returns null for anything other than a Stream, in which
     * case onPostExecute loads nothing. It otherwise builds a MediaItem, with download and DRM
     * data when present, and a typed source.
     */
    private MediaSource buildMediaSource(StreamInterface stream) {
        LogFilter.logSource(()->Log.d(TAG, "buildMediaSource"));
        if (!(stream instanceof Stream))
            return null;
        Stream src = (Stream)stream;
        MediaItem.Builder builder = new MediaItem.Builder();
        DownloadRequest download;
        // A non-null download id looks up a stored DownloadRequest whose uri, cache key, MIME type
        // and stream keys override the stream's own values below.
        String downloadId = src.getDownloadId();

        if (downloadId != null) {
            download = DownloadUtil.getDownloadTracker(
                    this.context,
                    downloadId);
        } else {
            download = null;
        }

        // The stream URI is set first and replaced by the download URI in
        // maybeSetDownloadProperties when a download exists.
        builder.setUri(src.getUri());


        MediaItem.DrmConfiguration.Builder drmConfiguration = null;
        String license = (String)src.getProperty("widevine.license_server");
        // A DRM configuration is made when there is a license server or an offline download with a
        // non-empty key set id, so a downloaded stream can play from stored keys with no license
        // URL.
        if(license != null ||
                (download != null && download.keySetId != null && download.keySetId.length > 0)) {
            drmConfiguration = new MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID);
            if (license != null) {
                drmConfiguration.setLicenseUri(license);
            }

            // Optional extra headers sent with each license request.
            @SuppressWarnings("unchecked")
            Map<java.lang.String, java.lang.String> headers =
                    (Map<java.lang.String, java.lang.String>)src.getProperty(
                            "widevine.license_request_headers");
            if(headers != null) {
                drmConfiguration.setLicenseRequestHeaders(headers);
            }
        }

        if (download != null) {
            maybeSetDownloadProperties(builder, drmConfiguration, download);
            if(download.mimeType != null) {
                // The download's MIME type overrides the stream type, so a downloaded stream uses
                // the HLS or DASH branch below; other MIME types leave the stream type unchanged.
                switch (download.mimeType) {
                    case "application/x-mpegURL":
                        src.setStreamType(StreamType.HLS);
                        break;
                    case "application/dash+xml":
                        src.setStreamType(StreamType.DASH);
                        break;
                    default:
                        Log.e(TAG, "buildMediaSource type not handled " + download.mimeType);
                        break;
                }
            } else {
                Log.e(TAG, "buildMediaSource type not set");
            }
        }

        if(drmConfiguration != null) {
            builder.setDrmConfiguration(drmConfiguration.build());
        }

        MediaItem mediaItem = builder.build();

        // Each branch stores a fresh DRM manager in the field, so the get() call made by the
        // factory returns that same manager; when none can be made, the factory keeps its own
        // default.
        switch(src.getStreamType()) {
            case HLS:
                HlsMediaSource.Factory h = new HlsMediaSource.Factory(this.mediaDataSourceFactory);
                // Media source events are delivered on the main handler to the event responder in
                // every branch.
                if((this.drmSessionManager = this.instanciateDrmSessionManager(mediaItem)) != null) {
                    h.setDrmSessionManagerProvider(this);
                }
                HlsMediaSource hls = h.createMediaSource(mediaItem);
                hls.addEventListener(this.mainHandler, this.nativePlayerEventResponder);
                return hls;
            case DASH: {
                DefaultDashChunkSource.Factory factory =
                        new DefaultDashChunkSource.Factory(this.mediaDataSourceFactory);
                DashMediaSource.Factory d = new DashMediaSource.Factory(
                        factory, this.mediaDataSourceFactory);
                if((this.drmSessionManager = this.instanciateDrmSessionManager(mediaItem)) != null) {
                    d.setDrmSessionManagerProvider(this);
                }
                DashMediaSource dash = d.createMediaSource(mediaItem);
                dash.addEventListener(this.mainHandler, this.nativePlayerEventResponder);
                return dash;
            }
            case SMOOTH: {
                DefaultSsChunkSource.Factory factory = new DefaultSsChunkSource.Factory(this.mediaDataSourceFactory);
                SsMediaSource.Factory s = new SsMediaSource.Factory(
                        factory, this.mediaDataSourceFactory);
                if((this.drmSessionManager = this.instanciateDrmSessionManager(mediaItem)) != null) {
                    s.setDrmSessionManagerProvider(this);
                }
                SsMediaSource smooth = s.createMediaSource(mediaItem);
                smooth.addEventListener(this.mainHandler, this.nativePlayerEventResponder);
                return smooth;
            }
            // Any other stream type, including an unset one, is loaded as a single progressive
            // file.
            default:
                Log.d(TAG, "buildMediaSource type is " + src.getStreamType());
                ProgressiveMediaSource.Factory progressive = new ProgressiveMediaSource.Factory(
                        this.mediaDataSourceFactory);
                if((this.drmSessionManager = this.instanciateDrmSessionManager(mediaItem)) != null) {
                    progressive.setDrmSessionManagerProvider(this);
                }
                ProgressiveMediaSource source = progressive.createMediaSource(mediaItem);
                source.addEventListener(this.mainHandler, this.nativePlayerEventResponder);
                Log.d(TAG, "Has build a progressive media source for " + src.getUri());
                return source;
        }

    }

    @Override
    public DrmSessionManager get(MediaItem mediaItem) {
        LogFilter.logDrm(() -> Log.d(TAG, "get drmSessionManager for MediaItem " + mediaItem.mediaId));
        if(this.drmSessionManager == null) {
            this.drmSessionManager = this.instanciateDrmSessionManager(mediaItem);
        }

        return this.drmSessionManager;
    }

    /**
     * Synchronized with prepareInternal and freeze so the stream fields change together. It only
     * records the source; prepare() must follow to load it.
     */
    public synchronized void setSource(StreamInterface value, Map<String, Object> options) {
        LogFilter.logSource(() -> Log.d(TAG, "setSource"));
        // Stops current playback before the stream and options are swapped.
        this.player.stop();

        this.sourceStream = value;
        this.streamOptions = options;
        this.trackInitialized = false; // this allow to setup track filters when manifest are set
        // The start position is reset per source, then taken from startPositionMs only when the
        // value is a Long; for example 30000L gives 30000, while an Integer 30000 leaves
        // C.TIME_UNSET.
        this.playerPositionMs = C.TIME_UNSET;
        if(options.containsKey("startPositionMs")) {
            Object pos = options.get("startPositionMs");
            if(pos instanceof Long) {
                this.playerPositionMs = (Long)pos;
            }
        }

        this.setState(PlayerState.SOURCE_INITIAL_LOADING);
        // autoplay=true turns playWhenReady on; false or a missing key leaves the previous
        // playWhenReady unchanged.
        if(options.containsKey("autoplay")) {
            Object autoplayObj = options.get("autoplay");
            if(autoplayObj instanceof Boolean) {
                boolean autoplay = (Boolean) autoplayObj;
                if(autoplay) {
                    Log.d(TAG, "Autoplay requested, requesting underlying player to autoplay");
                    this.player.setPlayWhenReady(true);
                }
            }
        }
    }


    /**
     * Returns a Widevine manager when the stream has a license server property, otherwise null.
     * The media item's key set id, if any, lets it use stored offline keys.
     */
    private DrmSessionManager instanciateDrmSessionManager(MediaItem mediaItem) {
        LogFilter.logDrm(() -> Log.d(TAG, "instantiateDrmSessionManager"));
        MediaItem.DrmConfiguration mediaItemDrmConfiguration =
                mediaItem.localConfiguration != null ?
                        mediaItem.localConfiguration.drmConfiguration : null;
        if(!(this.sourceStream instanceof Stream)) {
            return null;
        }
        Stream stream = (Stream)this.sourceStream;
        Object license = stream.getProperty("widevine.license_server");

        if(license != null) {
            try {
                BelnetraDrmSessionManager drmDataSource = this.buildDrmSessionManager(
                        C.WIDEVINE_UUID,
                        this.belnetraDataSourceFactory,
                        stream);
                // MODE_PLAYBACK with a non-null key set id plays from those keys; with null it
                // requests a license.
                drmDataSource.setMode(DefaultDrmSessionManager.MODE_PLAYBACK,
                        mediaItemDrmConfiguration != null ?
                                        mediaItemDrmConfiguration.getKeySetId() : null);
                return drmDataSource;
            }
            catch(UnsupportedDrmException e) {
                // A device without Widevine support ends up here and null is returned, so the
                // source is built without this manager.
                Log.e(TAG, "Error while trying to instantiate Widevine DRM", e );
            }
        }
        return null;
    }

    private BelnetraDrmSessionManager buildDrmSessionManager(
            UUID uuid,
            BelnetraHttpDataSourceFactory httpDataSourceFactory,
            StreamInterface stream) throws UnsupportedDrmException {
        LogFilter.logDrm(() -> Log.d(TAG, "buildDrmSessionManager"));
        FrameworkMediaDrm mediaDrm = FrameworkMediaDrm.newInstance(uuid);
        // On devices the checker flags, the DRM security level is forced to L3 before any session
        // is opened.
        if (WidevineDeviceCompatibilityChecker.needsForceWidevineL3Workaround()) {
            mediaDrm.setPropertyString("securityLevel", "L3");
        }
        BelnetraHttpMediaDrmCallback callback =
                new BelnetraHttpMediaDrmCallback(httpDataSourceFactory, stream, this.parent);
        return new BelnetraDrmSessionManager(
                uuid, mediaDrm, callback, stream);
    }

    /**
     * Rebuilds the three track lists from the player's Tracks. On the first call after setSource
     * it also applies the start selection, the start seek and the best matching language pair from
     * the options.
     */
    @SuppressWarnings("unused")
    protected void initializeTracks(Tracks groups) {
        ImmutableList<Tracks.Group> ts = groups.getGroups();

        // Without a player or selector, the lists are left as they were and trackInitialized is
        // not set.
        if(this.player == null) {
            LogFilter.logState(() -> Log.e(TAG, "Player is not set"));
            return;
        }

        if(this.trackSelector == null) {
            LogFilter.logState(() -> Log.d(TAG, "TrackSelector is not set"));
            return;
        }

        // The lists are cleared first, so a call with no groups leaves all three empty.
        this.manifestTracks.getAudio().clear();
        this.manifestTracks.getSubtitle().clear();
        this.manifestTracks.getVideo().clear();
        LogFilter.logState(() ->
                Log.d(TAG, "onTracksChanged:groups size:" + ts.size()));
        for (int groupIndex = 0; groupIndex < ts.size(); groupIndex++) {
            Tracks.Group group = ts.get(groupIndex);
            switch(group.getType()) {
                case C.TRACK_TYPE_TEXT:
                case C.TRACK_TYPE_AUDIO:
                    // Audio and text share one loop; only the target list, the id prefix and the
                    // TrackType differ.
                    for(int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                        Format track = group.getTrackFormat(trackIndex);
                        ArrayList<KeySystemId> keySystemIds = new ArrayList<>();
                        ArrayList<StreamRole> streamRoles = new ArrayList<>();
                        ArrayList<Track> tracks = this.manifestTracks.getAudio();
                        if(group.getType() == C.TRACK_TYPE_TEXT) {
                            tracks = this.manifestTracks.getSubtitle();
                        }
                        String trackIdentifier = track.id;
                        // A null, empty or "0" id gets a generated one. For example, an English
                        // audio track at 128000 bps becomes gen_audio_en=128000, and a text track
                        // with no language and bitrate Format.NO_VALUE becomes gen_textstream_und.
                        if(trackIdentifier == null || trackIdentifier.isEmpty() || trackIdentifier.equals("0")) {
                            String trackTypePrefix = "gen_audio_";
                            if(group.getType() == C.TRACK_TYPE_TEXT) {
                                trackTypePrefix = "gen_textstream_";
                            }
                            String trackLang = "und";
                            if(track.language != null) {
                                trackLang = track.language;
                            }
                            trackIdentifier = trackTypePrefix + trackLang;
                            if(track.bitrate > 0) {
                                trackIdentifier += "=" + track.bitrate;
                            }
                            Log.d(TAG, "NPI: Empty track id from manifest, have built own version " +
                            trackIdentifier);
                        }
                        TrackType trackType = TrackType.AUDIO;
                        if(group.getType() == C.TRACK_TYPE_TEXT) {
                            trackType = TrackType.TEXT;
                        }
                        // Key systems and roles are left as empty lists, and the index pair
                        // (trackIndex, groupIndex) together with the media track group is what
                        // toggleTrack later uses to build an override.
                        tracks.add(new NativePlayerTrackImpl(
                                trackType,
                                trackIndex,
                                trackIdentifier, groupIndex,
                                track.bitrate, track.codecs != null ?
                                    new ArrayList<>(Arrays.asList(track.codecs.split(","))) :
                                        null,
                                track.containerMimeType,
                                keySystemIds,
                                group.isTrackSelected(trackIndex),
                                group.isTrackSupported(trackIndex, true),
                                false,
                                streamRoles,
                                -1,
                                -1,
                                -1.0f,
                                null,
                                null,
                                track.language,
                                group.getMediaTrackGroup()
                        ));

                    }
                    break;
                case C.TRACK_TYPE_VIDEO:
                    for(int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                        Format track = group.getTrackFormat(trackIndex);
                        ArrayList<KeySystemId> keySystemIds = new ArrayList<>();
                        ArrayList<StreamRole> streamRoles = new ArrayList<>();
                        ArrayList<Track> tracks = this.manifestTracks.getVideo();
                        // A video track is flagged when it matches the locked track's id, or, with
                        // no lock, when its bitrate is within the cap; for example, a cap of
                        // 2000000 flags a 1500000 track but not a 2500000 one.
                        boolean selected = (this.getLockedTrack() != null &&
                                this.getLockedTrack().getIdentifier().equals(track.id));

                        if(selected == false) {
                            selected = (this.getLockedTrack() == null &&
                                    this.getMaximumVideoBitrate() > 0 &&
                                    track.bitrate <= this.getMaximumVideoBitrate());
                        }
                        tracks.add(new NativePlayerTrackImpl(
                                TrackType.VIDEO,
                                trackIndex,
                                track.id,
                                groupIndex,
                                track.bitrate, track.codecs != null ?
                                    new ArrayList<>(Arrays.asList(track.codecs.split(","))) :
                                        null,
                                track.containerMimeType,
                                keySystemIds,
                                group.isTrackSelected(trackIndex),
                                group.isTrackSupported(trackIndex, true),
                                selected,
                                streamRoles,
                                track.width,
                                track.height,
                                track.frameRate,
                                null,
                                Float.valueOf(track.pixelWidthHeightRatio).toString(),
                                track.language,
                                group.getMediaTrackGroup()
                        ));
                    }
                    break;
                default:
                    break;
            }
        }

        // Logs a summary of all three lists after each rebuild.
        StringBuilder buffer = new StringBuilder();
        buffer.append("\n  video:");
        for(Track t: this.manifestTracks.getVideo()) {
            buffer.append("\n    ").append(DebugString.trackAsString(t));
        }
        buffer.append("\n  audio:");
        for(Track t: this.manifestTracks.getAudio()) {
            buffer.append("\n    ").append(DebugString.trackAsString(t));
        }
        buffer.append("\n  subtitle:");
        for(Track t: this.manifestTracks.getSubtitle()) {
            buffer.append("\n    ").append(DebugString.trackAsString(t));
        }
        Log.i(TAG, "onTracksChanged: Manifest content:" + buffer);

        // trackInitialized is set true below in every case, so this block runs once per source.
        if(!this.trackInitialized) {
            // Skipped when tracks include video but no audio; since the flag is still set, that
            // source then gets no start selection or start seek.
            if(!this.manifestTracks.getAudio().isEmpty() ||
                    this.manifestTracks.getVideo().isEmpty()) {
                this.setSelectionOnStart();

                LogFilter.logState(() -> Log.d(TAG, "onTrackChanged, handle position " + this.playerPositionMs));

                // C.TIME_UNSET seeks to the item's default position, which for a live item is its
                // default live position.
                if(this.playerPositionMs == C.TIME_UNSET) {
                    LogFilter.logState(() -> Log.d(TAG, "onTrackChanged, seekTo default position " + this.playerPositionMs
                            + ", p:" + this.player.getCurrentPosition()
                            + ", mii:" + this.player.getCurrentMediaItemIndex()
                            + ", mil:" + this.player.isCurrentMediaItemLive()
                            + ", mid:" + this.player.isCurrentMediaItemDynamic()
                            + ", mis:" + this.player.isCurrentMediaItemSeekable()
                    ));
                    this.player.seekToDefaultPosition(this.player.getCurrentMediaItemIndex());
                } else if(this.playerPositionMs > 0) {
                    LogFilter.logState(() -> Log.d(TAG, "onTrackChanged, seekTo position position " + this.playerPositionMs));
                    this.player.seekTo(0, this.playerPositionMs);
                } else {
                    LogFilter.logState(() -> Log.d(TAG, "onTrackChanged, trying to seek to a negative position " + this.playerPositionMs));
                }
            }
            // Starts from the selector's current parameters, replacing any pending builder,
            // including what setSelectionOnStart just committed.
            this.builder = trackSelector.getParameters().buildUpon();
            // The whole matrix is scanned here and the first pair whose audio language exists, and
            // whose subtitle is empty or exists, wins. With [["de","de"],["en",""]], English and
            // French audio and French subtitles, the second pair wins: English audio, text
            // renderer disabled.
            if(this.streamOptions.containsKey("preferred-language-matrix")) {
                int textRenderer = this.trackTypeToRendererIndex[C.TRACK_TYPE_TEXT];
                JSONArray languages = (JSONArray)(this.streamOptions.get("preferred-language-matrix"));
                Map<String, Track> audioTrackMap = new HashMap<>();
                Map<String, Track> subtitleTrackMap = new HashMap<>();

                // Keyed by language, so when several tracks share a language the last one is kept;
                // only presence is checked.
                for(Track t: this.manifestTracks.getAudio()) {
                    audioTrackMap.put(t.getLanguage(), t);
                }
                for(Track t: this.manifestTracks.getSubtitle()) {
                    subtitleTrackMap.put(t.getLanguage(), t);
                }
                if(languages != null) {
                    for(int i = 0; i < languages.length(); i++) {
                        JSONArray pair;
                        try {
                            pair = (JSONArray) languages.get(i);
                        } catch(JSONException e) {
                            continue;
                        }
                        if(pair.length() != 2) {
                            continue;
                        }
                        try {
                            String audioLang = (String)pair.get(0);
                            String subtitleLang = (String)pair.get(1);
                            Track at = audioTrackMap.get(audioLang);
                            Track st = subtitleTrackMap.get(subtitleLang);
                            if(at != null &&(subtitleLang.isEmpty() || st != null)) {
                                this.builder.setPreferredAudioLanguage(audioLang);
                                if(subtitleLang.isEmpty()) {
                                    this.builder.setRendererDisabled(textRenderer, true);
                                    this.disabled[textRenderer] = true;
                                } else {
                                    this.builder.setRendererDisabled(textRenderer, false);
                                    this.builder.setSelectUndeterminedTextLanguage(true);
                                    this.builder.setPreferredTextLanguage(subtitleLang);
                                    this.disabled[textRenderer] = false;
                                }
                                break;
                            }
                        } catch(JSONException e) {
                            Log.e(TAG, "onTrackChanged:error during JSON decode", e);
                        }
                    }
                }
            }
            // Committed even when no pair matched, which keeps the selector's parameters as they
            // were.
            this.trackSelector.setParameters(this.builder);
        }
        this.trackInitialized = true;
    }

    /**
     * Copies the download's id, URI, cache key, MIME type and stream keys onto the item, and its
     * key set id onto the DRM configuration when one exists.
     */
    private static void maybeSetDownloadProperties(
            MediaItem.Builder builder,
            MediaItem.DrmConfiguration.Builder drmConfiguration,
            DownloadRequest download) {
        LogFilter.logState(() -> Log.d(TAG, "maybeSetDownloadProperties"));
        if(download != null) {
            builder.setMediaId(download.id)
                    .setUri(download.uri)
                    .setCustomCacheKey(download.customCacheKey)
                    .setMimeType(download.mimeType)
                    .setStreamKeys(download.streamKeys);
            if(drmConfiguration != null) {
                drmConfiguration.setKeySetId(download.keySetId);
            }
        }
    }

    @Override
    public void setup() {
        this.setState(PlayerState.INITIALIZED);
    }

    @Override
    public void prepare() {
        LogFilter.logState(() -> Log.d(TAG, "prepare"));
        this.prepareInternal();
    }


    @Override
    public synchronized void freeze(boolean disconnected) {
        LogFilter.logState(() -> Log.d(TAG, "freeze: " + disconnected));
        /*
         * Cancel a pending media source build so that no loading happens after freezing.
         */
        if(this.task != null) {
            if (this.task.getStatus() != AsyncTaskV2.Status.FINISHED) {
                this.task.cancel(true);
            }
            this.task = null;
        }

        // A second freeze, or a freeze before setSource, stops here after the task cleanup.
        if(this.sourceStream == null) {
            LogFilter.logState(() -> Log.d(TAG, "freeze: no source or previously called, ignoring"));
            return;
        }

        if(this.nativePlayerEventResponder != null) {
            // Tells the event responder the stream stopped before the player's sources are
            // removed.
            this.nativePlayerEventResponder.streamStop();
        }
        // Clearing the media sources unloads the current source while keeping the player usable
        // for the next setSource and prepare.
        this.player.setMediaSources(new ArrayList<>());
        this.sourceStream = null;
        if(this.stopMode == NativePlayerStopMode.ON_UNDERLYING_PLAYER_END) {
            this.setState(PlayerState.ENDED);
        }
    }

    @Override
    public void destroy() {
        LogFilter.logState(() -> Log.d(TAG, "destroy"));
        // After release the ExoPlayer instance cannot be used again, so this object cannot be
        // reused.
        this.player.release();
    }

    @Override
    public boolean userCanInteractWithPlayer() {
        // Any state outside this list returns false, for example WAITING_SETUP, INITIALIZED,
        // SOURCE_INITIAL_LOADING and ENDED.
        return Arrays.asList(
                PlayerState.READY,
                PlayerState.STALLED,
                PlayerState.BUFFERING,
                PlayerState.SEEKING,
                PlayerState.PLAYING_BACKWARD,
                PlayerState.PLAYING_FORWARD,
                PlayerState.PLAYING,
                PlayerState.PAUSED).contains(this.currentState);
    }

    @Override
    public PlayerState getState() {
        return this.currentState;
    }

    @Override
    public void setState(PlayerState state) {
        LogFilter.logState(() -> Log.d(TAG, "setCurrentState: " + this.currentState + " -> " + state));

        // Repeating the current state is ignored, so listeners only see real transitions.
        if(this.currentState == state) {
            LogFilter.logState(() -> Log.d(TAG, "setCurrentState: state is unchanged, ignoring"));
            return;
        }

        PlayerState oldState = this.currentState;
        this.currentState = state;
        // Listeners are called synchronously on the caller's thread with the old and new state.
        for(PlayerStateListener l: this.playerStateListeners) {
            l.onStateChanged(oldState, this.currentState);
        }

    }

    @Override
    public void setReporter(Reporter reporter) {
        LogFilter.logState(() -> Log.d(TAG, "setReporter"));
        this.reporter = reporter;
        // The event responder gets the same reporter so its reports go to the same place.
        if(this.nativePlayerEventResponder != null) {
            this.nativePlayerEventResponder.setReporter(reporter);
        }
    }

    @Override
    public Reporter getReporter() {
        return this.reporter;
    }

    @Override
    public void setVolumeParameters(VolumeParameters parameters) {
        LogFilter.logState(() -> Log.d(TAG, "setVolumeParameters"));
        // A null muted flag leaves the volume unchanged. Otherwise (true, any) gives 0, (false,
        // null) gives 1.0 and (false, 0.5) gives 0.5.
        if(parameters.getMuted() != null) {
            this.player.setVolume(parameters.getMuted() ? 0.0f :
                    (parameters.getVolume() == null ? 1.0f : parameters.getVolume().floatValue()));
        }
    }

    @Override
    public VolumeParameters getVolumeParameters() {
        LogFilter.logState(() -> Log.d(TAG, "getVolumeParameters"));
        // Muted is derived from a volume of exactly 0, so a muted player reports (true, 0.0).
        return new VolumeParameters(
                this.player.getVolume() == 0.0,
                this.player.getVolume());
    }

    @Override
    public void reportError(PlayerError errorCode, int androidSpecificCode) {
        String errorMessage;
        // The text is only for the reporter; listeners receive the error's ordinal.
        switch (errorCode) {
            case QUERYING_DECODERS:
                errorMessage = "error querying decoders";
                break;
            case NO_SECURE_DECODERS:
                errorMessage = "error no secure decoders";
                break;
            case NO_DECODERS:
                errorMessage = "error no decoders";
                break;
            case INSTANTIATING_DECODERS:
                errorMessage = "error instantiating decoders";
                break;
            case SOURCE:
                errorMessage = "error source";
                break;
            case UNSUPPORTED_VIDEO_SOURCE:
                errorMessage = "error unsupported video source";
                break;
            case UNSUPPORTED_AUDIO_SOURCE:
                errorMessage = "error unsupported audio source";
                break;
            case UNSUPPORTED_TEXT_SOURCE:
                errorMessage = "error unsupported text source";
                break;
            case UNABLE_TO_FETCH_MAC_ADDRESS:
                errorMessage = "error unable to fetch mac address";
                break;
            case PLAYER_GENERIC:
                errorMessage = "generic player error, see details";
                break;
            default:
                errorMessage = "unknown error";
        }

        // Listeners are called later on the main thread. When this method runs on the main thread,
        // the reporter call below happens before them.
        this.mainHandler.post(() -> {
            for(PlayerErrorListener l: NativePlayerImpl.this.playerErrorListeners) {
                // A positive Android code selects the detailed callback; zero or negative sends
                // only the error ordinal.
                if(androidSpecificCode > 0) {
                    l.onDetailedError(errorCode.ordinal(), androidSpecificCode);
                } else {
                    l.onError(errorCode.ordinal());
                }
            }
        });

        if(this.reporter != null) {
            // The position in milliseconds is narrowed to int for the reporter.
            this.reporter.reportPlayerError(errorMessage, (int) this.getPositionMs());
        }
    }

    /**
     * Exposes the underlying player, so changes made through it bypass this class's state
     * tracking.
     */
    public androidx.media3.common.Player getInternalPlayer() {
        LogFilter.logInternal(() -> Log.d(TAG, "getNativelayer"));
        return this.player;
    }

    @Override
    public void pause() {
        LogFilter.logState(() -> Log.d(TAG, "pause"));
        if(this.sourceStream == null) {
            Log.w(TAG, "pause: no stream");
            return;
        }
        // Only acts from an interactive state and not when already paused; state is set before
        // playWhenReady so listeners see PAUSED first.
        if(this.userCanInteractWithPlayer() && this.getState() != PlayerState.PAUSED) {
            this.setState(PlayerState.PAUSED);
            this.player.setPlayWhenReady(false);
            this.nativePlayerEventResponder.reportStreamPaused();
        }
    }

    @Override
    public void play() {
        LogFilter.logState(() -> Log.d(TAG, "play"));
        // Unlike pause, this does not check the stream or the state.
        this.player.play();
    }

    @Override
    public void resume() {
        LogFilter.logState(() -> Log.d(TAG, "resume"));
        // Sets playWhenReady explicitly before calling play.
        this.player.setPlayWhenReady(true);
        this.play();
    }

    @Override
    public void stop() {
        LogFilter.logState(() -> Log.d(TAG, "stop"));
    }

    @Override
    public void setPlaybackSpeed(float speed, @SuppressWarnings("unused") PlaybackSpeedMethod method) {
        LogFilter.logState(() -> Log.d(TAG, "setPlaybackSpeed: " + speed));
        PlaybackParameters params = new PlaybackParameters(speed);
        this.player.setPlaybackParameters(params);
    }

    @Override
    public float getPlaybackSpeedRate() {
        LogFilter.logState(() -> Log.d(TAG, "getPlaybackSpeedRate"));
        return this.player.getPlaybackParameters().speed;
    }

    @Override
    public void trick(float rate) {
    }

    @Override
    public void toggleTrack(Track t, boolean enable) {
        /*
           When the track is disabled, no language is used as selection filter.
         */
        String reporterLang = enable ? t.getLanguage() : null;

        Log.d(TAG, "NPI will try to " + (enable ? "enable" : "disable") + " track with id "
                + (t.getIdentifier() != null ? t.getIdentifier() : "!!!null")
                + " and language:" + (t.getLanguage() != null ? t.getLanguage() : "!!!null"));

        // The builder is created before the type check below, so a rejected track still leaves a
        // pending builder behind.
        if(this.builder == null) {
            this.builder = this.trackSelector.buildUponParameters();
        }

        // Only tracks built by initializeTracks carry the media track group needed for an
        // override; other tracks are ignored.
        if(t instanceof NativePlayerTrackImpl == false) {
            return;
        }

        switch(t.getType()) {
            case AUDIO:
                Log.d(TAG, "NPI is handling audio track: " + (enable ? "enable" : "disable")
                        + ", id "
                        + (t.getIdentifier() != null ? t.getIdentifier() : "!!!null")
                        + ", language:" + (t.getLanguage() != null ? t.getLanguage() : "!!!null")
                        + ", filter using: " + (reporterLang != null ? reporterLang : "?disable")
                );
                // Enabling prefers the track's language; disabling passes null, which clears the
                // audio language preference.
                this.builder.setPreferredAudioLanguage(reporterLang);
                break;
            // Video tracks are handled by setLockedTrack and setMaximumVideoBitrate instead.
            case VIDEO:
                break;
            case TEXT: {
                Log.d(TAG, "NPI is handling text track: " + (enable ? "enable" : "disable")
                        + ", id "
                        + (t.getIdentifier() != null ? t.getIdentifier() : "!!!null")
                        + ", language:" + (t.getLanguage() != null ? t.getLanguage() : "!!!null")
                        + ", filter using: " + (reporterLang != null ? reporterLang : "?group_default")
                );
                Log.d(TAG, "NPI is changing renderer state for text track: disable: " + (!enable ? "true" : "false") + ", track group: "
                + ((NativePlayerTrackImpl)t).getMediaTrackGroup() + ", track index: " +t.getIndex() + " , renderer index: "
                        + trackTypeToRendererIndex[C.TRACK_TYPE_TEXT]);
                // The text renderer flag follows enable; applyTracks copies it into the
                // parameters.
                disabled[trackTypeToRendererIndex[C.TRACK_TYPE_TEXT]] = !enable;
                this.builder.setSelectUndeterminedTextLanguage(true);
                // The override limits text selection to this one track of its group, and it is set
                // whether the track is enabled or disabled.
                TrackSelectionOverride override =
                        new TrackSelectionOverride(
                                ((NativePlayerTrackImpl)t).getMediaTrackGroup(),
                                new ArrayList<>(Collections.singletonList(t.getIndex())));
                this.builder.setOverrideForType(override);
                this.builder.setPreferredTextLanguage(reporterLang);
                break;
            }
            default:
        }
    }

    @Override
    public void applyTracks() {
        LogFilter.logState(() -> Log.d(TAG, "NPI is handling applyTracks"));
        if(this.trackSelector == null) {
            LogFilter.logState(() -> Log.d(TAG, "NPI applyTracks: no track selector"));
            return;
        }

        if(this.builder == null) {
            this.builder = this.trackSelector.buildUponParameters();
        }
        // The disabled array holds one entry per renderer, so the loop covers every renderer
        // index.
        for ( int i = 0 ; i < disabled.length ; i++) {
            int rendererType = player.getRendererType(i);
            int rendererIndex = i;
            LogFilter.logState(() -> Log.d(TAG,
                    "applyTracks: setRendererDisabled [trackType=" + DebugString.getTrackTypeAsString(rendererType)
                            + ", rendererIndex=" + rendererIndex + ", disabled=" + disabled[rendererIndex] + "]"));
            builder.setRendererDisabled(i, disabled[i]);
        }
        trackSelector.setParameters(builder.build());
        builder = null;
    }

    @Override
    public void seekToMs(long position) {
        // Seeking while paused resumes playback first.
        if(this.getState() == PlayerState.PAUSED) {
            this.resume();
        }

        // Positions above this value are absolute times and are made relative to the window start.
        if(position > 1500000000000L) {
            Timeline currentTimeline = this.player.getCurrentTimeline();
            int currentPeriodIndex = this.player.getCurrentMediaItemIndex();
            Timeline.Window w = new Timeline.Window();
            currentTimeline.getWindow(currentPeriodIndex, w);
            // The window start is subtracted to get an offset into the window; for example, with
            // windowStartTimeMs 1600000000000 a position of 1600000090000 becomes 90000.
            long adjustedMs = position - w.windowStartTimeMs;
            long originalMs = position;
            LogFilter.logState(()-> Log.d(TAG, "seekTo: adjusted" + adjustedMs + " from " + originalMs));
            position = adjustedMs;
        } else {
            long requestedMs = position;
            LogFilter.logState(() -> Log.d(TAG, "seekTo: " + requestedMs));
        }
        // SEEKING is set first: the player reports its buffering for the seek at once, which would
        // otherwise be taken for a stall.
        this.setState(PlayerState.SEEKING);
        this.player.seekTo(position);
    }

    @Override
    public void addPlayerStreamListener(PlayerStreamListener listener) {
        // Stream and metadata listeners are kept by the event responder, not by this class.
        if(this.nativePlayerEventResponder != null) {
            this.nativePlayerEventResponder.addPlayerStreamListener(listener);
        }
    }

    @Override
    public void removePlayerStreamListener(PlayerStreamListener listener) {
        if(this.nativePlayerEventResponder != null) {
            this.nativePlayerEventResponder.removePlayerStreamListener(listener);
        }
    }

    @Override
    public void addPlayerStateListener(PlayerStateListener listener) {
        // Duplicate listeners are ignored, so each listener is notified once per change.
        if(this.playerStateListeners.contains(listener) == false) {
            this.playerStateListeners.add(listener);
        }
    }

    @Override
    public void removePlayerStateListener(PlayerStateListener listener) {
        this.playerStateListeners.remove(listener);
    }

    @Override
    public void addMetadataListener(MetadataListener listener) {
        if(this.nativePlayerEventResponder != null) {
            this.nativePlayerEventResponder.addMetadataListener(listener);
        }
    }

    @Override
    public void removeMetadataListener(MetadataListener listener) {
        if(this.nativePlayerEventResponder != null) {
            this.nativePlayerEventResponder.removeMetadataListener(listener);
        }
    }

    @Override
    public void addPlayerErrorListener(PlayerErrorListener listener) {
        if(this.playerErrorListeners.contains(listener) == false) {
            this.playerErrorListeners.add(listener);
        }
    }

    @Override
    public void removePlayerErrorListener(PlayerErrorListener listener) {
        this.playerErrorListeners.remove(listener);
    }

    @Override
    public TimeInfo getTimeInfo() {
        long end;
        boolean isLive = false;
        LogFilter.logAnalytics(()-> Log.d(TAG, "getTimeInfo"));
        if(this.player == null) {
            return null;
        }

        end = this.player.getDuration();
        if(end < 0) {
            return null;
        }

        int periodIndex = this.player.getCurrentPeriodIndex();
        int windowIndex = this.player.getCurrentMediaItemIndex();

        Timeline t = this.player.getCurrentTimeline();
        Timeline.Period p = new Timeline.Period();
        t.getPeriod(periodIndex, p);
        Timeline.Window w = new Timeline.Window();
        t.getWindow(windowIndex, w);
        // A dynamic window is treated as live.
        isLive = w.isDynamic;
        long seekableOffset = -1;

        /*
         * For live streams the position is reported relative to the window start time.
         */
        seekableOffset = this.player.getCurrentPosition();
        // A negative position is normalised to -1 and is not shifted in the live case.
        if(seekableOffset < 0) {
            seekableOffset = -1;
        }

        ArrayList<Long> availableRanges = new ArrayList<>();
        // Example: live window start 1000000 ms with durationUs 60000000 gives the range [1000000,
        // 1060000]; a position of 15000 becomes offset 1015000.
        if(isLive) {
            long windowStart = w.windowStartTimeMs;
            long windowEnd = windowStart + w.durationUs / 1000;
            availableRanges.add(windowStart);
            availableRanges.add(windowEnd);
            seekableOffset = seekableOffset >= 0 ? seekableOffset + windowStart : seekableOffset;
        } else {
            // For non-live content the range is [0, window duration in ms] and the offset stays
            // the raw position.
            long windowStart = 0;
            long windowEnd = w.durationUs / 1000;
            availableRanges.add(windowStart);
            availableRanges.add(windowEnd);
        }
        return new TimeInfo(isLive, seekableOffset, end, availableRanges, null, null);
    }

    @Override
    public DrmEvent onBeforeExecuteKeyRequest(String licenseToken, HashMap<String, String> headers) {
        LogFilter.logDrm(() -> Log.d(TAG, "onBeforeExecuteKeyRequest"));
        // The event responder handles the license request hook.
        return this.nativePlayerEventResponder.onBeforeExecuteKeyRequest(licenseToken, headers);
    }

    @Override
    public ArrayList<Track> getAudioTracks() {
        LogFilter.logInternal(() -> Log.d(TAG, "getAudioTracks"));
        return this.manifestTracks.getAudio();
    }

    @Override
    public ArrayList<Track> getVideoTracks() {
        LogFilter.logInternal(() -> Log.d(TAG, "getVideoTracks"));
        return this.manifestTracks.getVideo();
    }

    @Override
    public ArrayList<Track> getTextTracks() {
        LogFilter.logInternal(() -> Log.d(TAG, "getTextTracks"));
        return this.manifestTracks.getSubtitle();
    }

    @Override
    public long getPositionMs() {
        if(this.player != null) {
            LogFilter.logPosition(() -> Log.d(TAG, "getPlayerPositionMs " + this.player.getCurrentPosition()));
            return this.player.getCurrentPosition();
        }
        LogFilter.logPosition(() -> Log.d(TAG, "getPlayerPositionMs -1"));

        return -1;
    }

    @Override
    public int getPositionS() {
        long position = this.getPositionMs();
        // Whole seconds are truncated: 2500 ms gives 2 and 999 ms gives 0, while a position of 0
        // gives -1.
        if(position > 0) {
            return Long.valueOf(position / 1000).intValue();
        }
        return -1;
    }

    @Override
    public long getDurationMs() {
        LogFilter.logPosition(() -> Log.d(TAG, "getDuration"));
        if(this.player != null) {
            // Passes through the player's duration, which is C.TIME_UNSET while unknown.
            return this.player.getDuration();
        }
        return -1;
    }

    @Override
    public Track getLockedTrack() {
        return this.lockedTrack;
    }

    @Override
    public void setLockedTrack(Track track) {
        // Clearing first also resets the bitrate cap to unlimited, so the lock replaces any
        // earlier cap.
        this.clearVideoTrackSelection();
        this.lockedTrack = track;

        this.builder = this.trackSelector.buildUponParameters();
        // Setting equal minimum and maximum size and bitrate lets the selector pick only tracks
        // matching this one. For example, a 1280x720 track at 3000000 bps pins all four limits to
        // those values.
        this.builder.setMaxVideoSize(track.getWidth(), track.getHeight());
        this.builder.setMinVideoSize(track.getWidth(), track.getHeight());
        this.builder.setMaxVideoBitrate(track.getBitrate());
        this.builder.setMinVideoBitrate(track.getBitrate());
        this.trackSelector.setParameters(this.builder.build());
    }

    @Override
    public boolean isVideoTrackLocked() {
        return this.lockedTrack != null;
    }

    @Override
    public void clearVideoTrackSelection() {
        // Size limits are reset only when a lock was set; the bitrate limits and the stored cap
        // are always reset.
        this.builder = this.trackSelector.buildUponParameters();
        if(this.lockedTrack != null) {
            this.builder.setMaxVideoSize(Integer.MAX_VALUE, Integer.MAX_VALUE);
            this.builder.setMinVideoSize(0,0);
            this.lockedTrack = null;
        }
        this.maximumVideoBitrate = Integer.MAX_VALUE;
        this.builder.setMaxVideoBitrate(Integer.MAX_VALUE);
        this.builder.setMinVideoBitrate(0);
        this.trackSelector.setParameters(this.builder.build());
    }

    @Override
    public int getMaximumVideoBitrate() {
        return this.maximumVideoBitrate;
    }

    @Override
    public void setMaximumVideoBitrate(int bitrate) {
        // Zero or negative means no cap.
        if(bitrate <= 0) {
            bitrate = Integer.MAX_VALUE;
        }
        // A lock is removed first, so a cap and a lock are never in effect together.
        if(this.lockedTrack != null) {
            this.clearVideoTrackSelection();
        }

        this.maximumVideoBitrate = bitrate;
        // Only the maximum bitrate is changed; other video constraints already in the selector are
        // kept.
        this.builder = this.trackSelector.buildUponParameters();
        this.builder.setMaxVideoBitrate(bitrate);
        this.trackSelector.setParameters(this.builder.build());
    }

    /**
     * Builds the media source in the background, then loads and prepares it unless the task was
     * cancelled by prepareInternal or freeze.
     */
    private class BuildMediaSourceTask extends AsyncTaskV2<StreamInterface, Void, MediaSource> {

        @Override
        protected MediaSource doInBackground(StreamInterface... streams) {
            LogFilter.logSource(() -> Log.d(TAG, "BuildMediaSourceTask:doInBackground"));
            // Only the first stream argument is used; prepareInternal passes exactly one.
            return NativePlayerImpl.this.buildMediaSource(streams[0]);
        }

        @Override
        protected void onPostExecute(MediaSource source) {
            LogFilter.logSource(() -> Log.d(TAG, "BuildMediaSourceTask:onPostExecute"));
            // A null source, which buildMediaSource returns for a non-Stream, or a cancelled task
            // leaves the player untouched.
            if (source == null || this.isCancelled() || NativePlayerImpl.this.player == null) {
                return;
            }
            LogFilter.logSource(() -> Log.d(TAG, "BuildMediaSourceTask:onPostExecute:haveSource"));
            ArrayList<MediaSource> list = new ArrayList<>(Collections.singletonList(source));
            // Starts at playerPositionMs in item 0; C.TIME_UNSET there makes the player use the
            // item's default position.
            NativePlayerImpl.this.player.setMediaSources(
                    list,0, NativePlayerImpl.this.playerPositionMs);
            /* reset the playback speed before the player is prepared */
            NativePlayerImpl.this.setPlaybackSpeed(1.0f, PlaybackSpeedMethod.AUTO);
            // Prepare comes after the speed reset so the new source starts at normal speed.
            NativePlayerImpl.this.player.prepare();
        }


    }

}
