/*
 * Pairs a reason string with a double speed. A null reason prints as null, and speed prints by
 * Double's rules, such as 1.0 or 0.5.
 */
package co.belnetra.platform.common;

public class PlaybackEvent {

public PlaybackEvent(
        final String reason,
        final double speed) {
    this.reason = reason;
    this.speed = speed;
}

    final String reason;

    public String getReason() {
        return this.reason;
    }
    final double speed;

    public double getSpeed() {
        return this.speed;
    }

    @Override
    public String toString() {
        return "PlaybackEvent" + "{"
                + "reason=" + this.reason
                + "," + "speed=" + this.speed
                + "}";
    }
}
