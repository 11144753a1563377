/*
 * Wraps a single PeriodEventTracks reference. toString nests that object's text,
 * PeriodEventTracks{}, or null.
 */
package co.belnetra.platform.common;

public class PeriodEvent {

public PeriodEvent(
        final PeriodEventTracks tracks) {
    this.tracks = tracks;
}

    final PeriodEventTracks tracks;

    public PeriodEventTracks getTracks() {
        return this.tracks;
    }

    @Override
    public String toString() {
        return "PeriodEvent" + "{"
                + "tracks=" + this.tracks
                + "}";
    }
}
