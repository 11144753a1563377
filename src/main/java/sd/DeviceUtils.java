package sd;

import tv.cybedex.tucano.TucanoApplication;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * This device's ANDROID_ID, which the application reads at start.
     */
    public static String getUniqueDeviceId() {
        return TucanoApplication.androidId;
    }
}
