/*
 * Declares playback control: play, pause, resume, stop, seek, speed and trick rates, and track
 * toggling alongside applyTracks. It also covers choosing a video stream by index or by id under a
 * filter.
 */
package co.belnetra.platform.common;

public interface PlayerInterfaceControl {

    void setPlaybackSpeed(float speed,
            PlaybackSpeedMethod method);

    void play();

    void resume();

    void pause();

    void toggleTrack(Track track,
            boolean enable);

    void seekTo(long seekTime);

    boolean isPlaying();

    void applyTracks();

    void stop();

    void trick(float speed);

    float getPlaybackSpeedRate();

    /**
     * Both select methods take and return boxed Integer. A null result must be checked before
     * unboxing to int, or NullPointerException follows.
     */
    Integer selectVideoStreamByIndex(Integer index,
            boolean force,
            StreamAdaptationFilter filter);

    Integer selectVideoStreamById(String videoStreamId,
            boolean force,
            StreamAdaptationFilter filter);
}
