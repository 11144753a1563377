/*
 * Callbacks for session open and close, content views and generic events, each receiving one of
 * the report holder classes.
 */
package co.belnetra.platform.common;

public interface ReporterEventDelegate {
    void reportOpenSession(ReportSession session,
                           ReportDevice device,
                           ApplicationVersion version);

    void reportCloseSession();

    void reportView(ReportView view);

    void reportEvent(ReporterEvent event);
}
