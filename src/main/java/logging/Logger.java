package logging;

import android.util.Log;

/**
 * The app's debug log.
 */
public final class Logger {

    private static final String TAG = "Tucano";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
