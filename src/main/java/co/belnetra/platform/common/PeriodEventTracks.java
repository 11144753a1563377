/*
 * Holds no state; every instance prints as PeriodEventTracks{}.
 */
package co.belnetra.platform.common;

public class PeriodEventTracks {

    @Override
    public String toString() {
        return "PeriodEventTracks" + "{"
                + "}";
    }
}
