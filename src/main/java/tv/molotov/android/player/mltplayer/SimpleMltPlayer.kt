/*
 * Wraps one ExoPlayer instance behind the MltPlayer and MltPlayerController interfaces. prepare()
 * builds the media source, ExoPlayer, view binding, settings observer, optional tracker and a
 * progression coroutine. Every control call after that goes through the shared exoPlayerWrapper
 * and mltPlayerData, which are lateinit, so calling any control method before prepare() throws.
 * mltPlayerData carries the stream parameters, the window index used by every seek, the current
 * timeline window and the coroutine scope. Seek bounds come from that window: a dynamic (live)
 * window is limited by the start-over position and wall-clock time, any other window by 0 and
 * durationMs; release() ends the session.
 */
package tv.molotov.android.player.mltplayer

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.provider.Settings
import android.view.View

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.ui.CaptionStyleCompat
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.TransferListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient

import tv.molotov.android.player.adapter.MltPlayerEventListener
import tv.molotov.android.player.config.MltPlayerConfig
import tv.molotov.android.player.content.AudioAndBrightnessContentObserver
import tv.molotov.android.player.data.MltTrack
import tv.molotov.android.player.data.StreamData
import tv.molotov.android.player.media.MediaSourceFactory
import tv.molotov.android.player.states.MltPlayerStateInteractorImpl
import tv.molotov.android.player.tracking.MltTracker
import tv.molotov.android.player.tracking.MltTrackerListener
import tv.molotov.android.player.utils.DeviceType
import tv.molotov.android.player.view.MltPlayerView
import tv.molotov.android.player.view.MltProgressionDelegate

/**
 * The constructor is private, so instances come only from Builder.build(), which passes null
 * listeners and a default config unless they were set.
 */
class SimpleMltPlayer private constructor(
    private val context: Context,
    private val playerView: MltPlayerView,
    /**
     * Interface to track player state changes.
     *
     * @see MltPlayerStateListener
     */
    private val mltPlayerStateListener: MltPlayerStateListener?,
    private val mltTrackerListener: MltTrackerListener?,
    private val mltPlayerConfig: MltPlayerConfig
) : MltPlayer, MltPlayerController {



    /**
     * Lazy because it reads exoPlayerWrapper and mltPlayerData on first access; it is first
     * touched in listenProgression or the adapter, after initExoPlayer has assigned both, and
     * touching it earlier would throw.
     */
    private val progressionDelegate by lazy {
        MltProgressionDelegate(exoPlayerWrapper, mltPlayerData)
    }

    /**
     * The listener may be null; every state notification in this class goes through this
     * interactor.
     */
    internal val mltPlayerStateInteractor by lazy {
        MltPlayerStateInteractorImpl(mltPlayerStateListener)
    }

    /**
     * First created when initExoPlayer adds it as a listener, after exoPlayerWrapper is assigned;
     * the same instance is then handed to MltTracker so both observe the same events.
     */
    private val mltPlayerAdapter by lazy {
        MltPlayerEventListener(
            exoPlayerWrapper.exoPlayer,
            mltPlayerData,
            mltPlayerStateInteractor,
            progressionDelegate
        )
    }

    /**
     * Registered on Settings.System.CONTENT_URI, including descendants, in initExoPlayer and
     * unregistered in release().
     */
    private val mltContentObserver by lazy { AudioAndBrightnessContentObserver(context, mltPlayerStateInteractor) }

    /**
     * Built once per player; switchTrack() later builds on these parameters, so a configured
     * maximum video size is kept when languages change.
     */
    private val mltTrackSelector: DefaultTrackSelector by lazy {
        DefaultTrackSelector(context, AdaptiveTrackSelection.Factory()).apply {
            // Apply an optional max resolution configuration
            mltPlayerConfig.maxVideoResolution?.also { resolution ->
                this.setParameters(
                    DefaultTrackSelector.ParametersBuilder(context)
                        .setMaxVideoSize(resolution.width, resolution.height).build()
                )
            }
        }
    }

    private val okHttpClient: OkHttpClient by lazy { OkHttpClient.Builder().build() }

    /**
     * Builds the whole playback chain; mltPlayerData must be assigned before the media source
     * reads params and before listenProgression launches in its scope.
     */
    private fun initExoPlayer(params: StreamData) {

        initView()

        // init mlt media data
        mltPlayerData = MltPlayerData(
            params = params,
            currentWindowIndex = 0,
            currentWindow = Timeline.Window(),
            coroutineScope = CoroutineScope(Dispatchers.IO)
        )

        // create exo player with default settings
        val exoPlayer = SimpleExoPlayer.Builder(context)
            .setTrackSelector(mltTrackSelector).build()

        // create source
        val httpDataSource = buildHttpDataSourceFactory()

        // The download cache is off on TV devices.
        val media = MediaSourceFactory(
            upstreamFactory = httpDataSource,
            manifestUri = mltPlayerData.params.streamUri,
            downloadData = mltPlayerData.params.offlineDownloadData,
            drmInfo = mltPlayerData.params.drmInfo,
            hasCacheFeature = !DeviceType.isDeviceTV(mltPlayerConfig.youboraConfig?.deviceType)
        ).create()

        // init player and medias
        exoPlayerWrapper = ExoPlayerWrapper(
            exoPlayer = exoPlayer,
            mediaSource = media
        )
        // Order matters: the source is set, the player is prepared, then the player seeks to the
        // default position of the current window.
        exoPlayerWrapper.apply {

            // configure playback
            this.exoPlayer.playWhenReady = true

            // false keeps the player's position instead of resetting it; the seek to C.TIME_UNSET
            // below then moves to the window's default position.
            this.exoPlayer.setMediaSource(this.mediaSource, false)
            this.exoPlayer.prepare()

            // restart from default position
            this.exoPlayer.seekTo(this.exoPlayer.currentWindowIndex, C.TIME_UNSET)

            // Started before the adapter is attached; its collection is only stopped by release()
            // cancelling the scope.
            listenProgression()

            this.exoPlayer.addListener(mltPlayerAdapter)
        }

        // The tracker exists only when a youbora config is present; trackInit runs before
        // trackSessionStart.
        mltPlayerConfig.youboraConfig?.also { youboraConfig ->
            // Check if youbora is enabled and set-up
            this.mltTracker = MltTracker(
                context = context,
                playerEventAdapter = mltPlayerAdapter,
                config = youboraConfig,
                mltTrackerListener = mltTrackerListener
            ).apply {
                // init tracker and set informations
                this.trackInit()

                // be notified when session started
                this.trackSessionStart()
            }
        }
        // bind player view
        playerView.apply {
            this.player = exoPlayerWrapper.exoPlayer
            // Hides the view's built-in playback controls.
            this.useController = false
            // Keeps the last displayed frame visible when the player is reset.
            this.setKeepContentOnPlayerReset(true)
        }

        // register to settings change
        this.context.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, mltContentObserver)

        // set connecting as first initial state
        mltPlayerStateInteractor.notifyConnecting()
    }

    /**
     * No transfer listener is set unless one is passed; the user agent may be null when the
     * package lookup fails.
     */
    private fun buildHttpDataSourceFactory(listener: TransferListener? = null) =
        DefaultHttpDataSource.Factory().setUserAgent(context.getUserAgent()).setTransferListener(listener)

    /**
     * Ignores embedded caption styles and font sizes so that only this style applies: white text
     * with a black drop shadow on a transparent background, sized by the user's default caption
     * text size.
     */
    private fun initView() {
        playerView.subtitleView?.apply {
            this.setApplyEmbeddedStyles(false)
            this.setStyle(
                CaptionStyleCompat(
                    Color.WHITE /* foregroundColor */,
                    Color.TRANSPARENT /* backgroundColor */,
                    Color.TRANSPARENT /* windowColor */,
                    CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW /* edgeType */,
                    Color.BLACK /* edgeColor*/,
                    CaptionStyleCompat.DEFAULT.typeface
                )
            )
            this.setApplyEmbeddedFontSizes(false)
            this.setUserDefaultTextSize()
        }
    }

    private fun hideSystemUi() {
        //Enables sticky immersive mode.
        //Most reliable way to prevent showing any SystemUi elements of the native android display functionality
        playerView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    /**
     * The scope runs on Dispatchers.IO, but collection is moved to Main because the ExoPlayer is
     * read inside the collector.
     */
    private fun listenProgression() {
        mltPlayerData.coroutineScope.launch {
            withContext(Dispatchers.Main) {
                progressionDelegate.progressionFlow.collect {

                    // Values are dropped while isPlaying is false, for example when paused or
                    // buffering, so listeners only see progression during actual playback.
                    if (!exoPlayerWrapper.exoPlayer.isPlaying) {
                        return@collect
                    }

                    mltPlayerStateInteractor.notifyPlayBackProgression(it)
                }
            }
        }
    }

    /**
     * To be launched first
     */
    override fun prepare(streamData: StreamData) {
        // create player
        initExoPlayer(streamData).apply {
            // apply default track if exists
            streamData.defaultTrack?.let {
                // switchTrack runs after the player is prepared; setting the selector parameters
                // makes it reselect audio and text tracks.
                switchTrack(it)
            }
        }

        // Applies immersive mode right away when the config asks for full screen.
        onResumeDisplay()
    }

    /**
     * Hides the system UI again when the player is configured as full screen.
     */
    override fun onResumeDisplay() {
        if (mltPlayerConfig.isFullScreen) {
            hideSystemUi()
        }
    }

    /**
     * To be launched last
     */
    override fun release() {
        // currentWindowIndex is read before release() so the index is saved from the live player.
        exoPlayerWrapper.exoPlayer.apply {
            // keep track of current window index
            mltPlayerData.currentWindowIndex = currentWindowIndex
            release()
        }

        // cancel all coroutine event if exits
        mltPlayerData.coroutineScope.cancel()

        // release mlt web infos
        mltTracker?.trackSessionStop()
        // Matches the registration done in initExoPlayer.
        context.contentResolver.unregisterContentObserver(mltContentObserver)

        // Listeners get an ended state after the player, scope and tracker are shut down.
        mltPlayerStateInteractor.notifyEnded()
    }

    /**
     * Use to resume the playback on joined video
     * Change [ExoPlayer.playWhenReady] to true
     */
    override fun play() {
        exoPlayerWrapper.exoPlayer.playWhenReady = true
    }

    /**
     * Use to pause the joined video
     * Change [ExoPlayer.playWhenReady] to false
     */
    override fun pause() {
        exoPlayerWrapper.exoPlayer.playWhenReady = false
    }

    /**
     * Toggle the current play/pause state
     */
    fun togglePlayPause() {
        exoPlayerWrapper.exoPlayer.apply {
            // Flips playWhenReady only; the real playing state may still lag while buffering.
            playWhenReady = !exoPlayerWrapper.exoPlayer.playWhenReady
        }
    }

    /**
     * Use to rewind the video of timeInMilliSeconds if is vod
     * @param timeInMilliSeconds to rewind
     */
    override fun rewind(timeInMilliSeconds: Long) {
        // Negative amounts are ignored rather than treated as a forward seek.
        if (timeInMilliSeconds < 0) return

        val currentPositionRewind = (exoPlayerWrapper.exoPlayer.currentPosition - timeInMilliSeconds)

        // Example: position 30000, rewind 10000 gives 20000; with a start-over position of 25000
        // the target is clamped to 25000, then still checked by canSeek.
        seekTo(currentPositionRewind.coerceAtLeast(getStartOverPosition()), false)
    }

    override fun forward(timeInMilliSeconds: Long) {
        if (timeInMilliSeconds < 0) return

        val currentPositionToForward = (exoPlayerWrapper.exoPlayer.currentPosition + timeInMilliSeconds)

        when {
            // Live example: if the wall-clock value is 50000 and the target is 55000, the player
            // jumps to the live edge instead of reporting a seek error; VOD targets go to seekTo,
            // which rejects anything past durationMs.
            isLiveStream() && getCurrentTimeStampInMilliSeconds() < currentPositionToForward -> {
                seekToLive()
            }
            else -> seekTo(currentPositionToForward, false)
        }
    }

    override fun seekToLive() {

        exoPlayerWrapper.exoPlayer.apply {
            // C.TIME_UNSET makes ExoPlayer use the window's default position, which for a live
            // window is its live position.
            seekTo(mltPlayerData.currentWindowIndex, getLivePosition())
        }
    }

    override fun seekToStart() = seekTo(getStartOverPosition(), false)

    /**
     * On success the seek also informs the progression delegate and resumes playback; on failure
     * nothing moves and a seek error is notified.
     */
    override fun seekTo(targetPositionMs: Long, seekOverPeriod: Boolean) {
        if (canSeek(targetPositionMs, seekOverPeriod)) {
            exoPlayerWrapper.exoPlayer.apply {seekTo(mltPlayerData.currentWindowIndex, targetPositionMs)}
            progressionDelegate.onSeek()
            play()
        } else {
            mltPlayerStateInteractor.notifySeekError()
        }
    }

    override fun getAudioTracks(): List<MltTrack> {
        // Only tracks with a non-empty audio code count as audio tracks; one track may appear in
        // both this list and the subtitle list.
        return mltPlayerData.params.tracks.filter {
            !it.formattedAudioTrackCode.isNullOrEmpty()
        }
    }

    override fun getSubtitleTracks(): List<MltTrack> {
        return mltPlayerData.params.tracks.filter {
            !it.formattedSubtitleTrackCode.isNullOrEmpty()
        }
    }

    override fun getAllTracks(): List<MltTrack> {
        // Returns a new list, so callers cannot change the stored tracks through it.
        return mltPlayerData.params.tracks.toList()
    }

    /**
     * A null track, or null codes, pass null to both setters, which removes the preferred audio
     * and text language.
     */
    override fun switchTrack(track: MltTrack?) {
        mltTrackSelector.setParameters(
            mltTrackSelector.buildUponParameters()
                .setPreferredAudioLanguage(track?.formattedAudioTrackCode)
                .setPreferredTextLanguage(track?.formattedSubtitleTrackCode)
        )
    }

    private fun getCurrentTimeStampInMilliSeconds() : Long {
        val currentTimeStamp = System.currentTimeMillis()
        // Wall-clock milliseconds minus the window's offset in its first period; canSeek and
        // forward compare it against positions as the live upper bound.
        return currentTimeStamp - mltPlayerData.currentWindow.positionInFirstPeriodMs
    }

    /**
     * Example: startBoundaryMs 1000000 with a window offset of 400000 gives a start-over position
     * of 600000 in window time.
     */
    private fun getStartOverPosition() = mltPlayerData.params.startBoundaryMs - mltPlayerData.currentWindow.positionInFirstPeriodMs

    /**
     * Unset position, which makes the player seek to the default position of the window
     */
    private fun getLivePosition() = C.TIME_UNSET

    /**
     * Check if the position is not over live time if is live
     * or if is vod check if the position is over duration or before resource begin time
     */
    private fun canSeek(targetPositionMs: Long, seekOverPeriod: Boolean): Boolean {
        // Live: the lower bound is the start-over position, or 0 when seekOverPeriod is true, and
        // the upper bound is the wall-clock value. VOD: the target must lie in [0, durationMs],
        // inclusive at both ends.
        return if (isLiveStream()) {
            val startPosition: Long = if (!seekOverPeriod) getStartOverPosition() else 0L
            (startPosition <= targetPositionMs) && (targetPositionMs <= getCurrentTimeStampInMilliSeconds())
        } else {
            (0L <= targetPositionMs) && (targetPositionMs <= mltPlayerData.params.durationMs)
        }
    }

    private fun isLiveStream(): Boolean {
        // Decided by the window held in mltPlayerData, not by the stream parameters.
        return mltPlayerData.currentWindow.isDynamic
    }

    override val mltPlayerView: MltPlayerView
        get() = playerView

    /*
     * Read AppInfo to construct default UserAgent
     */
    private fun Context.getUserAgent(): String? {
        val packageInfo =
            try {
                // If the app's own package cannot be found, no user agent is built and null is
                // returned.
                packageManager.getPackageInfo(packageName, 0)
            } catch (nameNotFoundException: PackageManager.NameNotFoundException) {
                return null
            }
        // Falls back to DeviceType.ANOTHER when no youbora config or device type is given.
        val platformType = DeviceType.getDeviceType(mltPlayerConfig.youboraConfig?.deviceType ?: DeviceType.ANOTHER)
        // Produces "<app name>/<version> (Linux; Android/<release>; <platform>) <player
        // name>/<version> ExoPlayerLib/2.12.1".
        return packageInfo.applicationInfo?.name +
            "/" +
            packageInfo.versionName +
            " (Linux; Android/" +
            Build.VERSION.RELEASE +
            "; " +
            platformType +
            ") MolotovPlayer/" +
            packageInfo.versionName +
            " ExoPlayerLib/2.12.1"
    }

    /**
     * Assigned only in initExoPlayer; every control method reads it.
     */
    private lateinit var exoPlayerWrapper: ExoPlayerWrapper

    /**
     * Stays null when no youbora config is given; every use goes through a safe call.
     */
    private var mltTracker: MltTracker? = null

    /**
     * Information to represent a player data
     */
    internal lateinit var mltPlayerData: MltPlayerData

    /**
     * Each setter stores one value and returns the same builder for chaining; a later call
     * replaces an earlier one.
     */
    data class Builder(private val context: Context, private val playerView: MltPlayerView) {

        private var mltPlayerStateListener: MltPlayerStateListener? = null
        private var mltTrackerListener: MltTrackerListener? = null
        private var mltPlayerConfig = MltPlayerConfig(true, null)

        /**
         * @see MltPlayerConfig
         */
        fun setPlayerConfig(config: MltPlayerConfig): Builder {
            this.mltPlayerConfig = config
            return this
        }

        /**
         * Add a listener
         */
        fun setPlayerStateListener(listener: MltPlayerStateListener?): Builder {
            this.mltPlayerStateListener = listener
            return this
        }

        /**
         * Add a tracker listener
         */
        fun setTrackerListener(listener: MltTrackerListener?): Builder {
            this.mltTrackerListener = listener
            return this
        }

        /**
         * Each call creates a new, unprepared player; prepare() must be called on it before any
         * other control method.
         */
        fun build(): SimpleMltPlayer =
            SimpleMltPlayer(context, playerView, mltPlayerStateListener, mltTrackerListener, mltPlayerConfig)
    }
}
