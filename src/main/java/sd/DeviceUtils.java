package sd;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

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

    public static String getDeviceId(Context context) {
        return getUniqueDeviceId();
    }

    /**
     * A phone: no TV, and less than 600 dp across at the narrowest.
     */
    public static boolean isMobile(Context context) {
        UiModeManager manager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        boolean tv = manager != null && manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        return !tv && context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }
}
