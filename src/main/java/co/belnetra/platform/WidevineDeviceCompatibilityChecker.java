/*
 * Decides whether this device must be forced from Widevine L1 down to L3 by matching the build
 * model against one hard-coded model name.
 */
package co.belnetra.platform;

import android.os.Build;

import androidx.media3.common.util.Log;

class WidevineDeviceCompatibilityChecker {
    private static final String TAG = "WVDeviceCompatChecker";

    static boolean needsForceWidevineL3Workaround() {
        Log.d(TAG, "checking for device widevine support.");
        String model = Build.MODEL;
        // Exact, case-sensitive comparison; every other model, including a null one, returns false
        // without a warning.
        if ("SAMSUNG-SM-T377A".equals(model)) {
            Log.w(TAG, "Device " + Build.MANUFACTURER + " "
                    + Build.MODEL + "is not supporting Widevine L1 properly. Disabling widevine L1, forcing L3.");
            return true;
        }
        return false;
    }
}
