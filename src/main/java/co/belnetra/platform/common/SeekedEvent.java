/*
 * Immutable value holding one double speed, exposed by a getter and printed by toString.
 */
package co.belnetra.platform.common;

public class SeekedEvent {
    final double speed;

    public SeekedEvent(
                double speed) {
        this.speed = speed;
    }

    public double getSpeed() {
        return speed;
    }

    @Override
    public String toString() {
        return "SeekedEvent{" +
                "speed=" + speed +
                "}";
    }
}
