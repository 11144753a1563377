/*
 * Logs each screen the user comes to. It is registered once on the application as an activity
 * lifecycle listener, and only the resume callback does any work.
 */
package tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import timber.log.Timber;

/**
 * Follows the screens of the app: each screen the user comes to is logged.
 */
public final class AppTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * A single shared instance is created eagerly, and the private constructor keeps it the only
     * one.
     */
    private static final AppTracker INSTANCE = new AppTracker();

    private AppTracker() {
    }

    public static AppTracker getInstance() {
        return INSTANCE;
    }

    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only the simple class name is logged, so activities with the same name in different
        // packages show up the same.
        Timber.i("Screen %s", activity.getClass().getSimpleName());
    }

    /**
     * The interface requires every lifecycle callback, so the ones unused here are left empty.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
