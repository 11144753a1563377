/*
 * Holds one optional minimum media bitrate used as an autoselect override, and TrackOverrides
 * carries it.
 */
package co.belnetra.platform.common;

public class TrackOverridesAutoselect {
    /** The minimum required media bitrate. */
    final Long minimumRequiredMediaBitrate;

    /**
     * The value is a boxed Long, so null is accepted and stored, and no range check is applied.
     */
    public TrackOverridesAutoselect(
                Long minimumRequiredMediaBitrate) {
        this.minimumRequiredMediaBitrate = minimumRequiredMediaBitrate;
    }

    public Long getMinimumRequiredMediaBitrate() {
        return minimumRequiredMediaBitrate;
    }

    @Override
    public String toString() {
        return "TrackOverridesAutoselect{" +
                "minimumRequiredMediaBitrate=" + minimumRequiredMediaBitrate +
                "}";
    }
}
