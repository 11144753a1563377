/*
 * Immutable holder for a device's identifier, type and operating system. It is returned by
 * Reporter.getDevice and passed to ReporterEventDelegate.reportOpenSession.
 */
package co.belnetra.platform.common;

public class ReportDevice {

    final String deviceUid;
    final String deviceType;
    final String deviceOs;

    public ReportDevice(String deviceUid,
                        String deviceType,
                        String deviceOs) {
        this.deviceUid = deviceUid;
        this.deviceType = deviceType;
        this.deviceOs = deviceOs;
    }

    public String getDeviceUid() {
        return deviceUid;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceOs() {
        return deviceOs;
    }

    @Override
    public String toString() {
        // String concatenation writes null fields as the text null, so toString does not fail on
        // missing values.
        return "ReportDevice{"
                + "deviceUid=" + deviceUid
                + ",deviceType=" + deviceType
                + ",deviceOs=" + deviceOs
                + "}";
    }
}
