/*
 * Carries no fields; every instance prints as PlayerEventData{}.
 */
package co.belnetra.platform.common;

public class PlayerEventData {

    @Override
    public String toString() {
        return "PlayerEventData" + "{"
                + "}";
    }
}
