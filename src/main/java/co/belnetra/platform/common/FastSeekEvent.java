/*
 * Immutable value holding one long position, exposed by a getter and printed by toString; without
 * equals, events compare by identity.
 */
package co.belnetra.platform.common;

public class FastSeekEvent {
    final long position;

    public FastSeekEvent(
                long position) {
        this.position = position;
    }

    public long getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return "FastSeekEvent{" +
                "position=" + position +
                "}";
    }
}
