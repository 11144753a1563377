/*
 * Holds mute state and volume level as boxed values, each fixed at construction.
 */
package co.belnetra.platform.common;

/** Container for volume parameters. */
public class VolumeParameters {
    /** New mute state. */
    final Boolean muted;

    /** New volume level. */
    final Float volume;

    /**
     * Both parameters are boxed, so either may be null, and a null is stored and printed as null.
     */
    public VolumeParameters(
                Boolean muted,
                Float volume) {
        this.muted = muted;
        this.volume = volume;
    }

    public Boolean getMuted() {
        return muted;
    }

    public Float getVolume() {
        return volume;
    }

    @Override
    public String toString() {
        return "VolumeParameters{" +
                "muted=" + muted +
                ",volume=" + volume +
                "}";
    }
}
