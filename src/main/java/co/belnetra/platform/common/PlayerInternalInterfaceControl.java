/*
 * Declares playback control for a player: start, pause, stop, resume, trick speed, seeking in
 * milliseconds, speed settings, and track toggling with a separate apply call.
 */
package co.belnetra.platform.common;

public interface PlayerInternalInterfaceControl {
    // Control
    void play();

    void pause();

    void stop();

    void resume();

    void trick(float playbackSpeed);

    void seekToMs(long position);

    float getPlaybackSpeedRate();

    void setPlaybackSpeed(float playbackSpeed, PlaybackSpeedMethod method);

    void toggleTrack(Track track, boolean enabled);

    void applyTracks();
}
