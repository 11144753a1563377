/*
 * Wraps one TrackOverridesAutoselect so that autoselect overrides travel as a single value. The
 * constructor stores it unchanged, and toString nests its text.
 */
package co.belnetra.platform.common;

/** Customize the playback experience. */
public class TrackOverrides {
    /** Autoselect playback behavior overrides. */
    final TrackOverridesAutoselect autoselect;

    public TrackOverrides(
                TrackOverridesAutoselect autoselect) {
        this.autoselect = autoselect;
    }

    public TrackOverridesAutoselect getAutoselect() {
        return autoselect;
    }

    @Override
    public String toString() {
        return "TrackOverrides{" +
                "autoselect=" + autoselect +
                "}";
    }
}
