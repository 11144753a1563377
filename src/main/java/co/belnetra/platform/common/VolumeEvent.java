/*
 * Wraps a single VolumeParameters snapshot as an event. The constructor stores it as given, and
 * toString embeds its text.
 */
package co.belnetra.platform.common;

/** Event describing a volume change. */
public class VolumeEvent {
    /** Current volume state. */
    final VolumeParameters parameters;

    public VolumeEvent(VolumeParameters parameters) {
        this.parameters = parameters;
    }

    public VolumeParameters getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        return "VolumeEvent{" +
                "parameters=" + parameters +
                "}";
    }
}
