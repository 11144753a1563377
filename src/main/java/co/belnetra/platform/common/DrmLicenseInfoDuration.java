/*
 * Carries four long timing values for a licensed playback session, fixed at construction: two
 * named as epoch end points and two as durations in seconds. The class never relates them to each
 * other, so nothing checks that an end epoch equals some start plus a duration, or that any value
 * is non-negative.
 */
package co.belnetra.platform.common;

/**
 * Timestamp information for a licensed playback session.
 */
public class DrmLicenseInfoDuration {
    final long rentalEndEpoch;
    final long playbackDurationSeconds;
    final long playbackEndEpoch;
    final long licenseDurationSeconds;

    public DrmLicenseInfoDuration(
        long rentalEndEpoch,
        long playbackDurationSeconds,
        long playbackEndEpoch,
        long licenseDurationSeconds)
    {
        this.rentalEndEpoch = rentalEndEpoch;
        this.playbackDurationSeconds = playbackDurationSeconds;
        this.playbackEndEpoch = playbackEndEpoch;
        this.licenseDurationSeconds = licenseDurationSeconds;
    }

    public long getRentalEndEpoch() {
        return rentalEndEpoch;
    }

    public long getPlaybackDurationSeconds() {
        return playbackDurationSeconds;
    }

    public long getPlaybackEndEpoch() {
        return playbackEndEpoch;
    }

    public long getLicenseDurationSeconds() {
        return licenseDurationSeconds;
    }

    /**
     * Fields print in constructor order, comma-separated with no spaces, e.g.
     * rentalEndEpoch=0,playbackDurationSeconds=3600,...
     */
    @Override
    public String toString() {
        return "DrmLicenseInfoDuration{" +
            "rentalEndEpoch=" + rentalEndEpoch + "," +
            "playbackDurationSeconds=" + playbackDurationSeconds + "," +
            "playbackEndEpoch=" + playbackEndEpoch + "," +
            "licenseDurationSeconds=" + licenseDurationSeconds +
        "}";
    }
}
