/*
 * Ways to apply a rate change, passed with the rate to setPlaybackSpeed.
 */
package co.belnetra.platform.common;

public enum PlaybackSpeedMethod {
    AUTO,
    SYNC_STRETCHING,
    SYNC_RESAMPLE,
    CUT_OR_PASTE,
}
