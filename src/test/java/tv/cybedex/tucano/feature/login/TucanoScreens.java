package tv.cybedex.tucano.feature.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import backend.BackendServer;

import com.calvaren.R;

import config.AppConfig;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tv.cybedex.tucano.TucanoApplication;
import tv.cybedex.tucano.feature.splash.SplashScreenActivity;

/**
 * Test helper: the app started against the back-end stand-in, from its launcher to the login
 * screen, and the waits for what the screens do after the back end answers.
 */
public final class TucanoScreens implements AutoCloseable {
    public final BackendServer backend;
    public final Application app;
    /** The screen created last, a recreated one included. */
    public Activity lastCreated;

    public TucanoScreens() throws Exception {
        backend = new BackendServer(Paths.get("stubs/backend/data"));
        app = RuntimeEnvironment.getApplication();
        if (TucanoApplication.androidId == null) {
            TucanoApplication.androidId = "robolectric-device";
        }
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                lastCreated = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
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
        });
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(AppConfig.KEY_BASE_URL, backend.baseUrl()).commit();
    }

    /** From the launcher to the login screen the splash opens. */
    public LoginActivity startLogin() throws InterruptedException {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        return Robolectric.buildActivity(LoginActivity.class, nextStarted()).setup().get();
    }

    /** The next screen started, waiting for the back end's answer. */
    public Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    public <T extends Activity> T start(Class<T> screen) throws InterruptedException {
        return Robolectric.buildActivity(screen, nextStarted()).setup().get();
    }

    public static void logIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_login)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    public static String dialogMessage() throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // About 30 s: playback from the loopback server is slow on a loaded machine.
        for (int i = 0; i < 1500; i++) {
            // Advancing the clock lets the screens lay out and draw.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("Timed out waiting for the screen");
    }

    @Override
    public void close() {
        // The screens' last requests are answered, or refused once the back end is gone, within
        // this test: a late answer would reach the main looper in the next test's start.
        settle();
        backend.close();
        settle();
    }

    private static void settle() {
        try {
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
