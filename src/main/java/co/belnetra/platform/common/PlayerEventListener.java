/*
 * Receives events by name together with a PlayerEventData object.
 */
package co.belnetra.platform.common;

public interface PlayerEventListener {

    void reportEvent(String eventName,
            PlayerEventData playerEventData);
}
