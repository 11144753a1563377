/*
 * Turns Media3 player, analytics, media-source, DRM and metadata callbacks into the platform's
 * player state, listener notifications and reporter calls. The core is onPlayChanged, which both
 * playback-state and play-when-ready callbacks feed; it combines the ExoPlayer state with the
 * current platform state read from NativePlayerImpl, then writes the new state back. The last
 * ExoPlayer state, play flag and change reason are kept so that either callback can rerun the
 * transition with the other's latest value. Bandwidth samples collected here, together with the
 * most recent audio and video input formats, feed the adaptation events. Metadata entries reach
 * their own listener list as string maps.
 */
package co.belnetra.platform;

import android.os.SystemClock;
import android.util.Base64;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.Log;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import androidx.media3.exoplayer.metadata.MetadataOutput;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MediaSourceEventListener;
import androidx.media3.extractor.metadata.emsg.EventMessage;
import androidx.media3.extractor.metadata.id3.PrivFrame;

import co.belnetra.platform.common.AdaptationEvent;
import co.belnetra.platform.common.AdaptationEventAudio;
import co.belnetra.platform.common.AdaptationEventVideo;
import co.belnetra.platform.common.DrmEvent;
import co.belnetra.platform.common.MetadataListener;
import co.belnetra.platform.common.PlaybackEvent;
import co.belnetra.platform.common.PlayerError;
import co.belnetra.platform.common.PlayerState;
import co.belnetra.platform.common.PlayerStreamListener;
import co.belnetra.platform.common.Reporter;
import co.belnetra.platform.common.SeekingEvent;
import co.belnetra.platform.common.TimeInfo;
import co.belnetra.platform.common.Track;
import co.belnetra.platform.common.TrackType;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * One instance serves as player listener, analytics listener, media source listener, DRM session
 * listener and metadata output, so every callback below shares the same fields.
 */
@SuppressWarnings({"FieldCanBeLocal", "MismatchedQueryAndUpdateOfCollection"})
final class NativePlayerEventResponder
        implements Player.Listener,
        AnalyticsListener,
        MediaSourceEventListener,
        DrmSessionEventListener,
        MetadataOutput {
    private static final String TAG = "NativePlayerEventResp";
    // Configured once in the static block: US locale, exactly two fraction digits, no grouping
    // separators. A value of 12345.678 seconds therefore prints as "12345.68".
    private static final NumberFormat TIME_FORMAT;

    // Source of the platform state, position, stop mode and track lists; this class both reads the
    // state and writes it back with setState.
    private final NativePlayerImpl nativePlayer;
    // Not final, so setReporter can replace it. Every reporter call checks it for null first, and
    // onPlayChanged returns early when it is null.
    private Reporter reporter;

    // Scratch window and period objects, reused on every getWindow/getPeriod call so that timeline
    // logging does not allocate per item.
    private final Timeline.Window window;
    private final Timeline.Period period;
    // Elapsed-realtime base for getSessionTimeString, so logged times are seconds since this
    // responder was built.
    private final long startTimeMs;
    // Caps how many periods and windows onTimelineChanged logs; beyond three, a single "..." line
    // is written.
    private static final int MAX_TIMELINE_ITEM_LINES = 3;
    // Last timeline that had a first period of known duration; used to skip repeated notifications
    // for the same period layout.
    private Timeline timeline;
    // Holds an ExoPlayer Player.STATE_* value, not a PlayerState. onPlayWhenReadyChanged passes it
    // to onPlayChanged so that a play/pause toggle re-evaluates the last ExoPlayer state.
    private int previousState = Player.STATE_IDLE;
    // Last play flag and reason seen by onPlayWhenReadyChanged, reused when the playback state
    // changes on its own.
    private boolean previousPlayWhenReady = false;
    private int previousPlayWhenReadyChangeReason;
    // Latest input formats from the renderers; notifyAdaptationChange does nothing until both have
    // been seen at least once.
    private Format audioFormat = null;
    private Format videoFormat = null;

    // Latest estimate from onBandwidthEstimate, forwarded as-is in AdaptationEvent and cast to int
    // for listeners.
    private long bitrateEstimate;
    // Load time and bytes of the latest bandwidth sample, and their sums over all samples.
    private long sampleLoadTimeMs;
    private long sampleBytesLoaded;
    private long cumulativeLoadTimeMs;
    private long cumulativeBytesLoaded;
    // Audio plus video bitrate of the previous adaptation, 0 before the first.
    private long previousStreamingBitrate;

    // Bitrate starts at 0 and the session clock starts here, so any adaptation event sent before
    // the first bandwidth sample carries an estimate of 0.
    public NativePlayerEventResponder(NativePlayerImpl nativePlayer, Reporter reporter) {
        this.nativePlayer = nativePlayer;
        this.reporter = reporter;
        this.bitrateEstimate = 0;
        window = new Timeline.Window();
        period = new Timeline.Period();
        startTimeMs = SystemClock.elapsedRealtime();
        this.metadataListeners = new ArrayList<>();
    }

    // Takes effect for the next callback. Passing null stops reporting, and it also makes
    // onPlayChanged return before it updates any state.
    public void setReporter(Reporter reporter) {
        this.reporter = reporter;
    }

    // Duplicates are rejected with contains, which compares by equals, so a listener added twice
    // still receives each entry once.
    private final ArrayList<MetadataListener> metadataListeners;
    public void addMetadataListener(MetadataListener listener) {
        if (!metadataListeners.contains(listener))
            metadataListeners.add(listener);
    }

    public void removeMetadataListener(MetadataListener listener) {
        metadataListeners.remove(listener);
    }

    // Unlike the metadata list, duplicates are allowed here. A listener added twice gets every
    // event twice, and one removal only drops its first occurrence.
    private final List<PlayerStreamListener> playerStreamListeners = new ArrayList<>();

    public void addPlayerStreamListener(PlayerStreamListener listener) {
        playerStreamListeners.add(listener);
    }

    public void removePlayerStreamListener(PlayerStreamListener listener) {
        playerStreamListeners.remove(listener);
    }

    // Logged only; loading changes do not affect state or reporting.
    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        LogFilter.logSource(() -> Log.d(TAG, "onIsLoadingChanged [" + "isLoading:" + isLoading + "]"));
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        LogFilter.logState(() -> Log.d(TAG, "onIsPlayingChanged [" + "isLoading:" + isPlaying + "]"));
    }

    // The new flag goes to onPlayChanged together with the last ExoPlayer state. It is stored only
    // afterwards, so that a later onPlaybackStateChanged reuses exactly this flag and reason.
    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        LogFilter.logState(() -> Log.d(TAG, "onPlayWhenReadyChanged: playWhenReady -> " + playWhenReady + ", " + DebugString.getPlayWhenReadyChangeReasonAsString(reason)));
        onPlayChanged(previousState, playWhenReady, reason);
        previousPlayWhenReady = playWhenReady;
        previousPlayWhenReadyChangeReason = reason;
    }

    // Reuses the stored flag and reason because this callback carries only the state. The ENDED
    // check runs after onPlayChanged, so it sees the state that call has just written.
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        LogFilter.logState(() -> Log.d(TAG, "onPlaybackStateChanged: " + DebugString.getPlayerStateAsAsString(playbackState)));
        onPlayChanged(playbackState, previousPlayWhenReady, previousPlayWhenReadyChangeReason);
        if (nativePlayer.getState() == PlayerState.ENDED) {
            for (PlayerStreamListener listener : playerStreamListeners) {
                listener.onStopped();
            }
        }
    }

    // Maps an ExoPlayer state plus the current platform state to a new platform state, fires
    // listener callbacks and reporter calls, and finally stores both states. Example: platform
    // PLAYING and STATE_BUFFERING gives STALLED with a stall start; the following STATE_READY with
    // playWhenReady true stops the stall, sets eventName "stalled", returns to PLAYING and reports
    // play.
    public void onPlayChanged(int playbackState, boolean playWhenReady, int reason) {
        LogFilter.logState(() -> Log.d(TAG, "onPlayChanged: previousState: " + DebugString.getPlayerStateAsAsString(previousState) + " to state " + DebugString.getPlayerStateAsAsString(playbackState) + " [" +
                "when: " + getSessionTimeString()  +
                ", playWhenReady: " + playWhenReady +
                ", reason:" + DebugString.getPlayWhenReadyChangeReasonAsString(reason) + "]"));
        // With no reporter the method returns before setState and before previousState is stored,
        // so neither the platform state nor the stored ExoPlayer state advances.
        if (reporter == null) {
            LogFilter.logState(() -> Log.d(TAG, "no reporter"));
            return;
        }
        // Set only in the STATE_READY branch; it decides whether a play event is sent at the end.
        String eventName = null;
        // Defaults to the current platform state, so any case that does not assign it leaves the
        // state unchanged (STATE_IDLE always does).
        PlayerState newState = nativePlayer.getState();
        switch (playbackState) {
            case Player.STATE_IDLE:
                LogFilter.logState(() -> Log.d(TAG, "state: STATE_IDLE"));
                break;
            case Player.STATE_BUFFERING:
                LogFilter.logState(() -> Log.d(TAG, "state: STATE_BUFFERING"));
                // Buffering start is reported on every entry into STATE_BUFFERING, whatever the
                // platform state; the inner switch only chooses the listener event and the state
                // change.
                reporter.reportStartBuffering(nativePlayer.getPositionS());
                switch(nativePlayer.getState()) {
                    // Buffering during a seek or trick play is announced as a seek underflow and
                    // does not change the platform state.
                    case SEEKING:
                    case PLAYING_FORWARD:
                    case PLAYING_BACKWARD:
                        LogFilter.logState(() -> Log.d(TAG, "state: STATE_BUFFERING: retrieving segment for target position for seek"));
                        playerStreamListeners.forEach(l -> l.onBuffering(new PlaybackEvent("seeking_underflow", 0.0)));
                        break;
                    case BUFFERING:
                        LogFilter.logState(() -> Log.d(TAG, "state: STATE_BUFFERING: receiving a new buffering event (BUFFERING), ignoring"));
                        break;
                    case STALLED:
                        LogFilter.logState(() -> Log.d(TAG, "state: STATE_BUFFERING: receiving a second buffering event (STALLED), ignoring"));
                        break;
                    case PLAYING:
                    // Only an underrun during normal playback or pause counts as a stall, and only
                    // here does the state move to STALLED.
                    case PAUSED:
                        newState = PlayerState.STALLED;
                        LogFilter.logState(() -> Log.d(TAG, "state: STATE_BUFFERING: stalled"));
                        reporter.reportStallStart(nativePlayer.getPositionS());
                        playerStreamListeners.forEach(l -> l.onStalled(new PlaybackEvent("underflow", 0.0)));
                        break;
                    case RELEASED:
                    case ENDED:
                    case ERROR:
                        LogFilter.logState(() -> Log.d(TAG, "state: STATE_BUFFERING: receiving a new buffering event but no content is currently playing, ignoring"));
                        break;
                    // The first buffering of a new source moves to BUFFERING, so the matching
                    // STATE_READY later reports stream start.
                    case SOURCE_INITIAL_LOADING:
                        newState = PlayerState.BUFFERING;
                        LogFilter.logState(() -> Log.d(TAG, "state: STATE_BUFFERING: report"));
                        playerStreamListeners.forEach(l -> l.onBuffering(new PlaybackEvent("initial_underflow", 0.0)));
                        break;
                }
                break;
            case Player.STATE_READY:
                LogFilter.logState(() -> Log.d(TAG, "state: STATE_READY"));
                // Each branch closes whatever the platform state says is pending: stall, seek,
                // buffering or initial load. A platform state that is not listed only falls
                // through to the playWhenReady check below.
                switch(nativePlayer.getState()) {
                    case STALLED: // stall
                        reporter.reportStallStop(nativePlayer.getPositionS());
                        playerStreamListeners.forEach(l -> l.onCanPlay());
                        eventName="stalled";
                        break;
                    case SEEKING: // end of a seek
                        reporter.reportSeekStop(nativePlayer.getPositionS());
                        playerStreamListeners.forEach(l -> l.onSeeked());
                        eventName="seeked";
                        break;
                    // Both BUFFERING and initial loading stop buffering and report the stream
                    // start, so both lead into a first play; they differ only in the event name.
                    case BUFFERING:  // buffering
                        reporter.reportStopBuffering(nativePlayer.getPositionS());
                        reporter.reportStreamStart(nativePlayer.getPositionS());
                        playerStreamListeners.forEach(l -> l.onCanPlay());
                        eventName = "firstPlay";
                        break;
                    // Nothing is reported to the reporter for the end of a pause; the play event
                    // below carries it when playWhenReady is true.
                    case PAUSED:  // can play = end of pause
                        eventName="unpaused";
                        break;
                    case SOURCE_INITIAL_LOADING: // end of initial buffering
                        reporter.reportStopBuffering(nativePlayer.getPositionS());
                        reporter.reportStreamStart(nativePlayer.getPositionS());
                        playerStreamListeners.forEach(l -> l.onCanPlay());
                        eventName = "underflow";
                        break;
                }
                // When playWhenReady is false the platform state is left as computed above, so the
                // READY state on its own does not imply PLAYING.
                if (playWhenReady) {
                    newState = PlayerState.PLAYING;
                }
                break;
            case Player.STATE_ENDED:
                LogFilter.logState(() -> Log.d(TAG, "state: STATE_ENDED"));
                TimeInfo timeInfo = nativePlayer.getTimeInfo();
                // Because && binds tighter than ||, this tests three alternatives: the stop mode
                // ends on any underlying end; ON_VOD_END_ONLY ends only when the stored reason is
                // end of media item; or the time info shows the end is reached, e.g. position 120
                // with duration 120. If none holds, the state is kept.
                if (nativePlayer.getStopMode() == NativePlayerStopMode.ON_UNDERLYING_PLAYER_END ||
                    nativePlayer.getStopMode() == NativePlayerStopMode.ON_VOD_END_ONLY && reason == Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM ||
                    timeInfo != null && timeInfo.getPosition() >= timeInfo.getDuration()) {
                    newState = PlayerState.ENDED;
                }
                break;
        }
        nativePlayer.setState(newState);
        // Stored even when the state did not change, so the next play/pause toggle re-runs this
        // switch against it.
        previousState = playbackState;
        // A play event needs both a completed READY transition and the intent to play. The speed
        // is fixed at 1, and listeners are notified before the two reporter calls.
        if (eventName != null && playWhenReady) {
            double speed = 1;
            PlaybackEvent event = new PlaybackEvent(eventName, speed);
            playerStreamListeners.forEach(l -> l.onPlaying(event));
            reporter.reportPlay(nativePlayer.getPositionS());
            reporter.reportPlaying(nativePlayer.getPositionS(), speed, eventName);
        }
    }

    // Notifies listeners once per new period layout and logs at most three periods and windows.
    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {

        LogFilter.logPosition(() -> Log.d(TAG, "onTimelineChanged"));
        // Uids are compared with ==, so by reference. A timeline with the same period count and
        // the same uid object for period 0 counts as unchanged and is ignored.
        if (this.timeline != null &&
            this.timeline.getPeriodCount() == timeline.getPeriodCount() &&
            this.timeline.getUidOfPeriod(0) == timeline.getUidOfPeriod(0) ) {
            LogFilter.logPosition(() -> Log.d(TAG, "onTimelineChanged: same period " +  timeline.getUidOfPeriod(0)));
            return;
        }
        int periodCount = timeline.getPeriodCount();
        int windowCount = timeline.getWindowCount();

        // An empty timeline is ignored and does not replace the stored one.
        if (periodCount == 0) {
            LogFilter.logPosition(() -> Log.d(TAG, "onTimelineChanged:sourceInfo: no period"));
            return;
        }
        if (periodCount > 0) {
            Timeline.Period period = timeline.getPeriod(0, this.period);
            // When the first period's duration is unknown the method returns without storing the
            // timeline, so the next change is evaluated again in full.
            if (period.durationUs == C.TIME_UNSET) {
                LogFilter.logPosition(() -> Log.d(TAG, "onTimelineChanged:sourceInfo: first period has a 0 duration " + " [id=" +
                        period.id + ", position=" + period.positionInWindowUs + ", windowIndex=" + period.windowIndex + "]"));
                return;
            }
            // onManifest always precedes onPeriod, and both run before the timeline is stored.
            playerStreamListeners.forEach(playerStreamListener -> playerStreamListener.onManifest());
            playerStreamListeners.forEach(playerStreamListener -> playerStreamListener.onPeriod());
            this.timeline = timeline;
        }
        LogFilter.logPosition(() -> Log.d(TAG, "onTimelineChanged:sourceInfo [" + "periodCount=" + periodCount + ", " + "windowCount="
                + windowCount + ", " + "reason=" + reason));
        for (int i = 0; i < Math.min(periodCount, MAX_TIMELINE_ITEM_LINES); i++) {
            // Writes into the shared period field, overwriting what getPeriod(0) put there above.
            timeline.getPeriod(i, this.period);
            LogFilter.logPosition(() -> Log.d(TAG, "  period [" + getTimeString(this.period.getDurationMs()) + "]"));
        }
        if (periodCount > MAX_TIMELINE_ITEM_LINES) { LogFilter.logPosition(() -> Log.d(TAG, "  ..."));}
        for (int i = 0; i < Math.min(windowCount, MAX_TIMELINE_ITEM_LINES); i++) {
            timeline.getWindow(i, window);
            LogFilter.logPosition(() -> Log.d(TAG, "  window [" + getTimeString(window.getDurationMs()) + ", " + window.isSeekable + ", " + window.isDynamic + "]"));
        }
        if (windowCount > MAX_TIMELINE_ITEM_LINES) { LogFilter.logPosition(() -> Log.d(TAG, "  ..."));}
        LogFilter.logPosition(() -> Log.d(TAG, "]"));
    }

    @Override
    public void onPlayerError(PlaybackException e) {
        // Every error is logged at error level, including the behind-live-window case that is
        // recovered below.
        Log.e(TAG, "NPI: onPlayerError", e);
        LogFilter.logState(() -> Log.d(TAG, "NPI: Reporting error " + e.getMessage() + " [" + (e.getCause() != null ? e.getCause().getMessage() : "no cause") + "] with code " + e.errorCode + " (" + e.getErrorCodeName() + ")"));

        // Behind the live window: jump back to the default position and prepare again
        // instead of reporting an error.
        if (e.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            // Seek first, then prepare, so the reloaded stream starts at the live edge chosen as
            // the default position.
            nativePlayer.getInternalPlayer().seekToDefaultPosition();
            nativePlayer.getInternalPlayer().prepare();
            return;
        }


        // The error code is sent unchanged. Only the PlayerError category is refined, and only
        // when the cause is a decoder initialization failure; every other cause stays
        // PLAYER_GENERIC.
        PlayerError playerError = PlayerError.PLAYER_GENERIC;
        int errorCode = e.errorCode;
        if (e.getCause() instanceof MediaCodecRenderer.DecoderInitializationException) {
            // Special case for decoder initialization failures.
            MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) e.getCause();
            // A null codecInfo means no usable decoder was chosen. The nested cause then picks
            // between a failed decoder query, a missing secure decoder and no decoder at all.
            if (decoderInitializationException.codecInfo == null) {
                if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                    playerError = PlayerError.QUERYING_DECODERS;
                } else if (decoderInitializationException.secureDecoderRequired) {
                    playerError = PlayerError.NO_SECURE_DECODERS;
                } else {
                    playerError = PlayerError.NO_DECODERS;
                }
            }
            // Reached when a decoder was chosen but failed. The category then comes from the error
            // code; other codes stay generic.
            if (playerError == PlayerError.PLAYER_GENERIC) {
                switch (errorCode) {
                    case PlaybackException.ERROR_CODE_DECODER_INIT_FAILED:
                        playerError = PlayerError.INSTANTIATING_DECODERS;
                        break;
                    case PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED:
                        playerError = PlayerError.QUERYING_DECODERS;
                        break;
                }
            }
        }
        // The state is set to ERROR before the error is reported, so anything that reads the state
        // while handling the report already sees ERROR.
        nativePlayer.setState(PlayerState.ERROR);
        nativePlayer.reportError(playerError, errorCode);
    }

    // reportStop is sent only when the state is PLAYING. reportStreamStop is always sent with
    // "no-error" when a reporter exists, and listeners get onStreamingEnd even without a reporter.
    public void streamStop() {
        LogFilter.logState(() -> Log.d(TAG, "streamStop"));
        if (reporter != null) {
            if (nativePlayer.getState() == PlayerState.PLAYING) {
                reporter.reportStop(nativePlayer.getPositionS());
            }
            reporter.reportStreamStop(nativePlayer.getPositionS(), "no-error");
        }
        playerStreamListeners.forEach(PlayerStreamListener::onStreamingEnd);
    }


    @Override
    public void onTracksChanged(Tracks tracks) {
        LogFilter.logAnalytics(() -> Log.d(TAG, "onTracksChanged"));
        // The native player rebuilds its track lists first, so listeners and the later
        // format-change lookups by track id see the new tracks.
        nativePlayer.initializeTracks(tracks);
        playerStreamListeners.forEach(PlayerStreamListener::onTracksChanged);
    }
    // Converts a PRIV frame to type and owner (its private data is not included) and an emsg to
    // type, scheme, value and Base64 message data without line breaks. Any other entry type yields
    // null.
    private static HashMap<String, String> convertMetadataToHash(@NonNull Metadata.Entry metadatum) {

        if (metadatum instanceof PrivFrame) {
            PrivFrame m = (PrivFrame) metadatum;
            HashMap<String, String> hm = new HashMap<>();
            hm.put("type", "priv");
            hm.put("owner", m.owner);
            return hm;
        }
        else if (metadatum instanceof EventMessage) {
            EventMessage m = (EventMessage) metadatum;
            HashMap<String, String> hm = new HashMap<>();
            hm.put("type", "emsg");
            hm.put("schemeIdUri", m.schemeIdUri);
            hm.put("value", m.value);
            hm.put("messageData", Base64.encodeToString(m.messageData, Base64.NO_WRAP));
            return hm;
        }
        return null;
    }
    @OptIn(markerClass = UnstableApi.class)
    @Override
    public void onMetadata(Metadata metadata) {
        LogFilter.logAnalytics(()-> Log.d(TAG, "onMetadata"));
        // Listeners form the outer loop, so the first listener receives every entry of this
        // Metadata before the next listener receives any.
        for (MetadataListener listener: metadataListeners) {
            for (int i = 0; i < metadata.length(); i++) {
                HashMap<String, String> hm = convertMetadataToHash(metadata.get(i));
                // Entries that are neither a PRIV frame nor an emsg are skipped. Each listener gets
                // its own freshly built map.
                if (hm == null) continue;
                listener.onMetadata(hm);
            }
        }
    }

    @Override
    public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
        LogFilter.logNetwork(() -> Log.d(TAG, "onBandwidthEstimate [" + "time=" + eventTime.realtimeMs
                + ", load=" + totalBytesLoaded + ", bytes=" + totalBytesLoaded + ", bitrate=" +
                bitrateEstimate +
                "]"));

        // The sample fields are overwritten and the totals accumulate. After samples of 200
        // ms/50000 bytes and 300 ms/80000 bytes, the sample is 300/80000 and the totals are
        // 500/130000.
        this.bitrateEstimate = bitrateEstimate;
        this.sampleLoadTimeMs = totalLoadTimeMs;
        this.sampleBytesLoaded = totalBytesLoaded;
        this.cumulativeLoadTimeMs += totalLoadTimeMs;
        this.cumulativeBytesLoaded += totalBytesLoaded;
        // The estimate is always stored, but listeners hear about it only while the user can
        // interact with the player.
        if (this.nativePlayer.userCanInteractWithPlayer())
            playerStreamListeners.forEach(playerStreamListener -> playerStreamListener.onBandwidthEstimate((int) this.bitrateEstimate));
    }

    // Internal Video Events
    @Override
    @OptIn(markerClass = UnstableApi.class)
    public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs,
                                          long initializationDurationMs) {
        LogFilter.logInternal(() -> Log.d(TAG, "onVideoDecoderInitialized [" + "time=" + eventTime.realtimeMs + ", decoder="
                + decoderName + ", tsInit=" + initializedTimestampMs + ", durationInit=" + initializationDurationMs
                + "]"));
    }
    @Override
    @OptIn(markerClass = UnstableApi.class)
    public void onVideoCodecError(EventTime eventTime, Exception videoCodecError) {
        LogFilter.logInternal(() -> Log.d(TAG, "onVideoCodecError [" + "time=" + eventTime.realtimeMs + ", error="
                + videoCodecError.getMessage() + "]"));
    }


    // Input Video Events

    @Override
    public void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {
        // True when the frame went to a Surface rather than another output type.
        boolean result = (output instanceof Surface);
        LogFilter.logAnalytics(() -> Log.d(TAG, "onRenderedFirstFrame [" + "time=" + eventTime.realtimeMs + ", onSurface=" + result
                + ", renderTime=" + renderTimeMs + "]"));

        // During a seek the first frame is not announced. The state is left to onPlayChanged, so
        // the STATE_READY that follows still reports the stream start and play, and an underrun
        // while playing is still a stall.
        if (nativePlayer.getState() != PlayerState.SEEKING) {
            PlaybackEvent playbackEvent = new PlaybackEvent("on_rendered_first_frame", 1D);
            playerStreamListeners.forEach(listener -> listener.onRenderedFirstFrame(playbackEvent));
        }
    }

    @Override
    @OptIn(markerClass = UnstableApi.class)
    public void onSurfaceSizeChanged(EventTime eventTime, int width, int height) {
        LogFilter.logInternal(() -> Log.d(TAG, "onSurfaceSizeChanged [" + "time=" + eventTime.realtimeMs + ", width="
                + width + ", height=" + height + "]"));
    }
    @Override
    public void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {
        LogFilter.logInternal(() -> Log.d(TAG, "onVideoSizeChanged [" + "time=" + eventTime.realtimeMs + ", width="
                + videoSize.width + ", height=" + videoSize.height + "]"));
    }
    @OptIn(markerClass = UnstableApi.class)
    @Override
    public void onVideoEnabled(EventTime eventTime, DecoderCounters decoderCounters) {
        LogFilter.logInternal(() -> Log.d(TAG, "onVideoEnabled [" + "time=" + eventTime.realtimeMs + ", initCount="
                + decoderCounters.decoderInitCount + ", outputBufferCount="
                + decoderCounters.renderedOutputBufferCount + ", queuedInputBuffer="
                + decoderCounters.queuedInputBufferCount + "]"));
    }
    @OptIn(markerClass = UnstableApi.class)
    @Override
    public void onVideoDisabled(EventTime eventTime, DecoderCounters decoderCounters) {
        LogFilter.logInternal(() -> Log.d(TAG, "onVideoDisabled [" + "time=" + eventTime.realtimeMs + ", initCount="
                + decoderCounters.decoderInitCount + ", outputBufferCount="
                + decoderCounters.renderedOutputBufferCount + ", queuedInputBuffer="
                + decoderCounters.queuedInputBufferCount + "]"));
    }
    @OptIn(markerClass = UnstableApi.class)
    @Override
    public void onVideoDecoderReleased(EventTime eventTime, String decoderName) {
        LogFilter.logInternal(() -> Log.d(TAG, "onVideoDecoderReleased [" + "time=" + eventTime.realtimeMs +
                ", decoder=" + decoderName + "]"));
    }

    @OptIn(markerClass = UnstableApi.class)
    @Override
    public void onVideoInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation evaluation) {
        LogFilter.logInternal(() -> Log.d(TAG, "onVideoInputFormatChanged [" + "time=" + eventTime.realtimeMs + ", codecs="
                + format.codecs + ", id=" + format.id + ", width=" + format.width + ", height="
                + format.height + ", bitrate=" + format.bitrate + "]"));
        // Stored before the track lookup, so even an unmatched format is used by later adaptation
        // events.
        videoFormat = format;
        // Matches the format id against the native player's video track identifiers and uses the
        // first match.
        List<Track> trackList = nativePlayer.getVideoTracks().stream().filter(t -> t.getIdentifier().equals(format.id)).collect(Collectors.toList());
        if (!trackList.isEmpty()) {
            // Listeners learn the rendered track before the combined adaptation event is sent.
            playerStreamListeners.forEach(p -> p.onTrackStartRendering(TrackType.VIDEO, trackList.get(0)));
            notifyAdaptationChange();
        } else {
            Log.w(TAG, "Received a Video Input format change notification, but track is not in cache");
        }
    }
    @OptIn(markerClass = UnstableApi.class)
    @Override
    public void onRendererReadyChanged(EventTime eventTime, int rendererIndex, int trackType, boolean isReady) {
        LogFilter.logInternal(() -> Log.d(TAG, "onRendererReadyChanged [" + "time=" + eventTime.realtimeMs + ", rendererIndex="
                + rendererIndex + ", trackType=" + trackType + ", isReady=" + isReady + "]"));
    }

    // Audio Events
    @OptIn(markerClass = UnstableApi.class)
    @Override
    public void onAudioEnabled(EventTime eventTime, DecoderCounters decoderCounters) {
        LogFilter.logInternal(() -> Log.d(TAG, "onAudioEnabled [" + "time=" + eventTime.realtimeMs + ", initCount="
                + decoderCounters.decoderInitCount + ", outputBufferCount="
                + decoderCounters.renderedOutputBufferCount + ", queuedInputBuffer="
                + decoderCounters.queuedInputBufferCount + "]"));
    }
    @OptIn(markerClass = UnstableApi.class)
    @Override
    public void onAudioDisabled(EventTime eventTime, DecoderCounters decoderCounters) {
        LogFilter.logInternal(() -> Log.d(TAG, "onAudioDisabled [" + "time=" + eventTime.realtimeMs + ", initCount="
                + decoderCounters.decoderInitCount + ", outputBufferCount="
                + decoderCounters.renderedOutputBufferCount + ", queuedInputBuffer="
                + decoderCounters.queuedInputBufferCount + "]"));
    }
    @OptIn(markerClass = UnstableApi.class)
    @Override
    public void onAudioUnderrun(EventTime eventTime, int bufferSize, long bufferSizeMs,
                                long elapsedSinceLastFeedMs) {
        LogFilter.logInternal(() -> Log.d(TAG, "onAudioUnderrun [" + "time=" + eventTime.realtimeMs + ", bs="
                + bufferSize + ", bsMs=" + bufferSizeMs + ", lastFeed=" + elapsedSinceLastFeedMs + "]"));
    }
    @OptIn(markerClass = UnstableApi.class)
    @Override
    public void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs,
                                          long initializationDurationMs) {
        LogFilter.logInternal(() -> Log.d(TAG, "onAudioDecoderInitialized [" + "time=" + eventTime.realtimeMs + ", decoder="
                + decoderName + ", tsInit=" + initializedTimestampMs + ", durationInit=" + initializationDurationMs
                + "]"));
    }
    @OptIn(markerClass = UnstableApi.class)
    @Override
    public void onAudioDecoderReleased(EventTime eventTime, String decoderName) {
        LogFilter.logInternal(() -> Log.d(TAG, "onAudioDecoderReleased [" + "time=" + eventTime.realtimeMs + ", decoder="
                + decoderName + "]"));
    }
    @OptIn(markerClass = UnstableApi.class)
    @Override
    public void onAudioInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation evaluation) {
        LogFilter.logInternal(() -> Log.d(TAG, "onAudioInputFormatChanged [" + "time=" + eventTime.realtimeMs + ", codecs="
                + format.codecs + ", id=" + format.id + ", lang=" + format.language + ", bitrate="
                + format.bitrate + "]"));
        // Mirrors the video handler: the format is stored first, then the audio track with the
        // same identifier is announced and an adaptation event follows.
        audioFormat = format;
        List<Track> trackList = nativePlayer.getAudioTracks().stream().filter(t -> t.getIdentifier().equals(format.id)).collect(Collectors.toList());
        if (!trackList.isEmpty()) {
            playerStreamListeners.forEach(p -> p.onTrackStartRendering(TrackType.AUDIO, trackList.get(0)));
            notifyAdaptationChange();
        } else {
            Log.w(TAG, "Received an Audio Input format change notification, but track is not in cache");
        }
    }
    // Listeners are notified before the reporter. The reporter receives the current position and a
    // fixed 0 as its second argument.
    public void reportStreamPaused() {
        LogFilter.logState(() -> Log.d(TAG, "reportStreamPaused"));
        playerStreamListeners.forEach(PlayerStreamListener::onPause);
        if (reporter != null) reporter.reportPause(nativePlayer.getPositionS(), 0);
    }

    // Builds one event from the latest video and audio formats, sends it to listeners, then to the
    // reporter together with the bandwidth figures.
    public void notifyAdaptationChange() {
        LogFilter.logAnalytics(() -> Log.d(TAG, "notifyAdaptationChange"));
        // Both formats must have been seen, so the first event waits for whichever renderer
        // reports its format second.
        if (this.videoFormat == null || this.audioFormat == null) return;
        AdaptationEventVideo videoAdaptation = new AdaptationEventVideo(videoFormat.id, videoFormat.codecs, (long) videoFormat.bitrate, (long) videoFormat.width, (long) videoFormat.height, videoFormat.frameRate, null);
        AdaptationEventAudio audioAdaptation = new AdaptationEventAudio(audioFormat.id, audioFormat.codecs, (long) audioFormat.bitrate);
        // Example: video 2000000 plus audio 128000 gives 2128000, which becomes
        // previousStreamingBitrate for the next report; the first report passes 0 as the previous
        // value.
        long streamingBitrate = videoFormat.bitrate + audioFormat.bitrate;
        AdaptationEvent adaptationEvent = new AdaptationEvent(videoAdaptation, audioAdaptation, streamingBitrate, bitrateEstimate);
        playerStreamListeners.forEach(l -> l.onAdaptation(adaptationEvent));
        if (reporter != null) {
            // The last bandwidth sample gives the duration and bytes, the totals add up every
            // sample.
            reporter.reportAdaptation((int) previousStreamingBitrate, (int) streamingBitrate, nativePlayer.getPlaybackSpeedRate(),
                    sampleLoadTimeMs, sampleBytesLoaded, cumulativeBytesLoaded, cumulativeLoadTimeMs, nativePlayer.getPositionS());
        }
        // Updated even without a reporter, so the next report's previous bitrate is this event's
        // bitrate.
        previousStreamingBitrate = streamingBitrate;

    }
    @Override
    public void onPositionDiscontinuity(
            EventTime eventTime, Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        LogFilter.logAnalytics(() -> Log.d(TAG, "onPositionDiscontinuity"));
        // A discontinuity without a known new content position is ignored entirely: no seek report
        // and no first-play resume.
        long newTime = newPosition.contentPositionMs;

        if (newTime == C.TIME_UNSET) {
            Log.d(TAG, "onPositionDiscontinuity: TIME_UNSET");
            return;
        }
        long oldTime = oldPosition.contentPositionMs;
        Log.d(TAG, "[seeking] to: " + newPosition.contentPositionMs + " reason: " + reason);
        // Every other discontinuity, whatever its reason, is reported as a seek start, using the
        // native player's current position rather than newTime.
        if (reporter != null) reporter.reportSeekStart(nativePlayer.getPositionS());
        SeekingEvent seekingEvent = new SeekingEvent(oldTime, newTime, 1, false);
        playerStreamListeners.forEach(l -> l.onSeeking(seekingEvent));

        // A pending first play is resumed once, after the first discontinuity.
        if (nativePlayer.isFirstPlayNeeded()) {
            Log.d(TAG, "onPositionDiscontinuity: firstPlayNeeded");
            // The flag is cleared before resume(), so the flag is already off if resume leads to
            // another discontinuity.
            nativePlayer.setFirstPlayNeeded(false);
            nativePlayer.resume();
        }
    }

    @Override
    public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
        LogFilter.logAnalytics(() -> Log.d(TAG, "onDroppedVideoFrames [" + getSessionTimeString() + ", " + droppedFrames + "]"));
        // Each batch count is forwarded as-is; summing the batches is left to the reporter.
        if (reporter != null) reporter.reportFrameDropped(droppedFrames);
    }

    @Override
    public void onDrmSessionManagerError(
            int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, Exception error) {
        // Logged only; the platform state is not changed and no error is reported here.
        Log.e(TAG, "drmSessionManagerError", error);
    }

    @Override
    public void onDrmKeysRestored(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
        LogFilter.logDrm(() -> Log.d(TAG, "drmKeysRestored [" + getSessionTimeString() + "]"));
    }

    @Override
    public void onDrmKeysRemoved(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
        LogFilter.logDrm(() -> Log.d(TAG, "drmKeysRemoved [" + getSessionTimeString() + "]"));
    }

    @Override
    public void onDrmKeysLoaded(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
        LogFilter.logDrm(() -> Log.d(TAG, "drmKeysLoaded [" + getSessionTimeString() + "]"));
    }

    @Override
    public void onLoadStarted(
            int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData, int retryCount){
        LogFilter.logSource(() -> Log.d(TAG, "onLoadStarted " + loadEventInfo.uri + " retryCount" + retryCount));
    }

    @Override
    public void onLoadCompleted(
            int windowIndex,
            @Nullable MediaSource.MediaPeriodId mediaPeriodId,
            LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData){
        // Loads that carry no media time range get a shorter log line without start and end times.
        if (mediaLoadData.mediaStartTimeMs == C.TIME_UNSET) {
            LogFilter.logSource(() -> Log.d(TAG, "onLoadCompleted: noTimeRange " + loadEventInfo.uri));
            return;
        }
        LogFilter.logSource(() -> Log.d(TAG,"onLoadCompleted: " + loadEventInfo.uri + " [" + mediaLoadData.mediaStartTimeMs + "," + mediaLoadData.mediaEndTimeMs + "]"));
    }

    @Override
    public void onLoadCanceled(
            int windowIndex,
            @Nullable MediaSource.MediaPeriodId mediaPeriodId,
            LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData){
        LogFilter.logSource(() -> Log.d(TAG, "onLoadCanceled " + loadEventInfo.uri));
    }

    @Override
    public void onLoadError(
            int windowIndex,
            @Nullable MediaSource.MediaPeriodId mediaPeriodId,
            LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData,
            IOException error,
            boolean wasCanceled){
        // Logged only. Load errors that stop playback reach onPlayerError separately through the
        // player.
        Log.e(TAG, "onLoadError " + loadEventInfo.uri, error);
    }

    @Override
    @OptIn(markerClass = UnstableApi.class)
    public void onUpstreamDiscarded(
            int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        final Format format = mediaLoadData.trackFormat;
        // Loads without a track format get a log line with only the window index and period uid.
        if (format == null) {
            LogFilter.logInternal(() -> Log.d(TAG, "onUpstreamDiscarded [" + "windowIndex=" + windowIndex + ", mediaPeriodId="
                    + ((mediaPeriodId != null) ? mediaPeriodId.periodUid : "N/A") + "]"));
            return;
        }
        LogFilter.logInternal(() -> Log.d(TAG, "onUpstreamDiscarded [" + "windowIndex=" + windowIndex + ", mediaPeriodId="
                + ((mediaPeriodId != null) ? mediaPeriodId.periodUid : "N/A") + ", codecs=" + format.codecs
                + ", id=" + format.id + ", lang=" + format.language + ", width=" + format.width + ", height="
                + format.height + ", bitrate=" + format.bitrate + "]"));
    }

    @Override
    @OptIn(markerClass = UnstableApi.class)
    public void onDownstreamFormatChanged(
            int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

        final Format format = mediaLoadData.trackFormat;
        // Same split as onUpstreamDiscarded: a null format gives the short log line.
        if (format == null) {
            LogFilter.logInternal(() -> Log.d(TAG, "onDownstreamFormatChanged [" + "windowIndex=" + windowIndex + ", mediaPeriodId="
                    + ((mediaPeriodId != null) ? mediaPeriodId.periodUid : "N/A") + "]"));
            return;
        }
        LogFilter.logInternal(() -> Log.d(TAG, "onDownstreamFormatChanged [" + "windowIndex=" + windowIndex + ", mediaPeriodId="
                + ((mediaPeriodId != null) ? mediaPeriodId.periodUid : "N/A") + ", codecs=" + format.codecs + ", id="
                + format.id + ", lang=" + format.language + ", width=" + format.width + ", height=" + format.height
                + ", bitrate=" + format.bitrate + "]"));
    }

    private String getSessionTimeString() {
        // Time since construction. Example: 83456 ms elapsed prints as "83.46".
        return getTimeString(SystemClock.elapsedRealtime() - startTimeMs);
    }

    private static String getTimeString(long timeMs) {
        // TIME_UNSET prints "?"; otherwise milliseconds are divided as a float and formatted, e.g.
        // 1500 gives "1.50".
        return timeMs == C.TIME_UNSET ? "?" : TIME_FORMAT.format((timeMs / 1000f));
    }

    static {
        // NumberFormat is not thread-safe, and this shared static instance is only ever formatted
        // from these logging helpers.
        TIME_FORMAT = NumberFormat.getInstance(Locale.US);
        TIME_FORMAT.setMinimumFractionDigits(2);
        TIME_FORMAT.setMaximumFractionDigits(2);
        TIME_FORMAT.setGroupingUsed(false);
    }

    // Offers the same event to each stream listener in registration order. The first non-null
    // result is returned and later listeners are not asked; null is returned when every listener
    // returns null or none is registered.
    public DrmEvent onBeforeExecuteKeyRequest(String licenseServerUrl, HashMap<String, String> keySessionParams) {
        DrmEvent drmEvent = new DrmEvent(licenseServerUrl, keySessionParams);
        for (PlayerStreamListener listener : playerStreamListeners) {
            DrmEvent returnEvent = listener.onBeforeExecuteKeyRequest(drmEvent);
            if (returnEvent != null) return returnEvent;
        }
        return null;
    }

}
