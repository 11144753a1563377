/*
 * Callbacks for stream events during playback: first frame, buffering, stalls, seeks, pause, stop,
 * end, manifest, period and track changes, plus bandwidth estimates. onBeforeExecuteKeyRequest
 * returns a DrmEvent, so a listener hands back an event for the DRM key request rather than only
 * observing it.
 */
package co.belnetra.platform.common;

public interface PlayerStreamListener {
    void onRenderedFirstFrame(PlaybackEvent playbackEvent);

    void onStreamingEnd();

    /**
     * Deprecated, but it is still an abstract interface method, so every implementer must still
     * provide it.
     */
    @Deprecated
    void onAdaptation(AdaptationEvent adaptationEvent);

    void onCanPlay();

    void onBandwidthEstimate(int bandwidth);

    void onSeeking(SeekingEvent seekingEvent);

    void onSeeked();

    void onStalled(PlaybackEvent playbackEvent);

    void onPause();

    void onStopped();

    void onBuffering(PlaybackEvent playbackEvent);

    void onPlaying(PlaybackEvent playbackEvent);

    void onManifest();

    void onPeriod();

    DrmEvent onBeforeExecuteKeyRequest(DrmEvent event);

    void onTracksChanged();

    void onTrackStartRendering(TrackType type, Track track);

    void notifyStartStreamConfiguration(StreamInterface streamPlayer);
}
