package handler;

import android.util.Log;

import timber.log.Timber;

/**
 * The app's log tree: hands every Timber message to the system log.
 */
public class AppHandler extends Timber.Tree {
    private static final String TAG = "Tucano";

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        Log.println(priority, tag != null ? tag : TAG, message);
    }
}
