package tv.cybedex.tucano.feature.mysetting.itemcontent;

/**
 * A setting row's device: its id and its name.
 */
public class DeviceInfo {
    private final String deviceId;
    private final String deviceName;

    public DeviceInfo(String deviceId, String deviceName) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
