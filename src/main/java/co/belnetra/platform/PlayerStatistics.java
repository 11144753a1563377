/*
 * Feeds player state and metrics into the player's DebugView. The constructor wires three sources:
 * a state listener for NativePlayerImpl players, a buffer poller that reschedules itself on the
 * given Handler every 2000 ms, and this object as a stream listener. Of the stream callbacks, only
 * bandwidth estimates and track rendering changes update the view; the rest do nothing, and
 * onBeforeExecuteKeyRequest returns null. Every update fetches the DebugView again and skips when
 * it is null, so the view may be shown or removed at any time.
 */
package co.belnetra.platform;

import android.os.Handler;

import androidx.media3.common.util.Log;

import co.belnetra.platform.common.AdaptationEvent;
import co.belnetra.platform.common.DrmEvent;
import co.belnetra.platform.common.PlaybackEvent;
import co.belnetra.platform.common.PlayerStreamListener;
import co.belnetra.platform.common.SeekingEvent;
import co.belnetra.platform.common.StreamInterface;
import co.belnetra.platform.common.Track;
import co.belnetra.platform.common.TrackType;

public class PlayerStatistics implements PlayerStreamListener {
    private final String TAG = "PlayerStatistics";
    private final Handler handler;
    private final Player player;
    /**
     * Delay in milliseconds before the first buffer poll and between later polls.
     */
    private final int STATISTICS_LISTENER_DELAY = 2000;

    public PlayerStatistics(Handler handler, Player player) {
        this.handler = handler;
        this.player = player;
        initStateListener();
        initStatisticsCollector();
        initStreamListener();
    }

    private void initStateListener() {
        // A native player that is not a NativePlayerImpl gets no state listener, so its debug view
        // state is only set when PlayerView shows the view.
        if (player.getNativePlayer() instanceof NativePlayerImpl) {
            ((NativePlayerImpl)player.getNativePlayer()).addPlayerStateListener((oldState, newState) -> {
                // The old and new states passed in are ignored; the current state is read back
                // from the native player.
                DebugView debugView = player.getDebugView();
                if (debugView != null) {
                    debugView.updateState(player.getNativePlayer().getState());
                }
            });
        }
    }

    private void initStatisticsCollector() {
        Runnable collectStatistics = new Runnable() {
            @Override
            public void run() {
                try
                {
                    // The casts and the update sit inside the try, so while a debug view exists, a
                    // non-NativePlayerImpl player or a failing call is logged on each tick instead
                    // of stopping the loop.
                    DebugView debugView = player.getDebugView();
                    if (debugView != null) {
                        debugView.updateBuffersLevel(
                                ((NativePlayerImpl)player.getNativePlayer()).getInternalPlayer().getBufferedPercentage(),
                                ((NativePlayerImpl)player.getNativePlayer()).getInternalPlayer().getContentBufferedPosition());
                    }
                } catch(Exception exception) {
                    Log.e("PlayerStatistics", "stats collector error", exception);
                } finally {
                    // 100% guarantee that this always happens, even if
                    // your update method throws an exception
                    handler.postDelayed(this, STATISTICS_LISTENER_DELAY);
                }
            }
        };
        // Polling starts 2000 ms after construction and runs on the Handler's thread.
        handler.postDelayed(collectStatistics, STATISTICS_LISTENER_DELAY);
    }

    private void initStreamListener() {
        player.addPlayerStreamListener(this);
    }

    @Override
    public void notifyStartStreamConfiguration(StreamInterface stream) {

    }

    @Override
    public void onTracksChanged() {

    }

    @Override
    public void onRenderedFirstFrame(PlaybackEvent event) {

    }

    @Override
    public DrmEvent onBeforeExecuteKeyRequest(DrmEvent event) {
        return null;
    }

    @Override
    public void onSeeking(SeekingEvent event) {

    }

    @Override
    public void onSeeked() {

    }

    @Override
    public void onPlaying(PlaybackEvent event) {

    }

    @Override
    public void onCanPlay() {

    }

    @Override
    public void onBuffering(PlaybackEvent event) {

    }

    @Override
    public void onAdaptation(AdaptationEvent event) {

    }

    @Override
    public void onStreamingEnd() {

    }

    @Override
    public void onStalled(PlaybackEvent event) {

    }

    @Override
    public void onManifest() {

    }

    @Override
    public void onPeriod() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onBandwidthEstimate(int bandwidth) {
        DebugView debugView = player.getDebugView();
        if (debugView != null) {
            // The int is read as unsigned, so -1 becomes 4294967295 rather than a negative rate.
            debugView.updateEstimatedBandwith(Integer.toUnsignedLong(bandwidth));
        }
    }

    @Override
    public void onTrackStartRendering(TrackType type, Track track) {
        DebugView debugView = player.getDebugView();

        // Each track type updates its own field of the debug view; any other type is only logged,
        // even when no debug view exists.
        switch(type) {
            case VIDEO:
                if (debugView != null) {
                    debugView.updateVideoAdaptation(track);
                }
                break;
            case AUDIO:
                if (debugView != null) {
                    debugView.updateAudioAdaptation(track);
                }
                break;
            case TEXT:
                if (debugView != null) {
                    debugView.updateTextAdaptation(track);
                }
                break;
            default:
                Log.w(TAG, "Unsupported track type " + type);
                break;
        }

    }
}
