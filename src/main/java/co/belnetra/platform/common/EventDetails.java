/*
 * Empty value type with no fields; every instance prints as EventDetails{}.
 */
package co.belnetra.platform.common;

public class EventDetails {

    public EventDetails() {
    }

    @Override
    public String toString() {
        return "EventDetails{" +
        "}";
    }
}
