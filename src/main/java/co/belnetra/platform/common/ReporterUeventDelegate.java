/*
 * Callbacks matching session open and close and player attach and detach.
 */
package co.belnetra.platform.common;

public interface ReporterUeventDelegate {
    void openSession();

    void closeSession();

    void attachPlayer(ReporterPlayerEventSource playerEventListener);

    void detachPlayer(ReporterPlayerEventSource playerEventListener);
}
