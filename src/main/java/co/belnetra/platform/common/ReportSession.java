/*
 * Immutable holder for the customer identifier of a reporting session, passed to
 * ReporterEventDelegate.reportOpenSession alongside the device and application version.
 */
package co.belnetra.platform.common;

public class ReportSession {

    final String customerUid;

    public ReportSession(String customerUid) {
        this.customerUid = customerUid;
    }

    public String getCustomerUid() {
        return customerUid;
    }

    @Override
    public String toString() {
        return "ReportSession{"
                + "customerUid=" + customerUid
                + "}";
    }
}
