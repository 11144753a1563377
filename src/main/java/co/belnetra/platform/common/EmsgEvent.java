/*
 * Immutable value holding one long position, exposed by a getter and printed by toString; without
 * equals, events compare by identity.
 */
package co.belnetra.platform.common;

public class EmsgEvent {
    final long position;

    public EmsgEvent(
                long position) {
        this.position = position;
    }

    public long getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return "EmsgEvent{" +
                "position=" + position +
                "}";
    }
}
