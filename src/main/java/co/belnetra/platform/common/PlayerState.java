/*
 * Player lifecycle states, from waiting for setup through loading, playback, pause and end, to
 * error and release.
 */
package co.belnetra.platform.common;

public enum PlayerState {
    WAITING_SETUP,
    INITIALIZED,
    SOURCE_INITIAL_LOADING,
    READY,
    STALLED,
    BUFFERING,
    SEEKING,
    PLAYING_BACKWARD,
    PLAYING_FORWARD,
    PLAYING,
    PAUSED,
    ENDED,
    ERROR,
    RELEASED
}
