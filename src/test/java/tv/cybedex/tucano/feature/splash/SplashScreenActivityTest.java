/*
 * Tests the launcher screen against a local BackendServer whose address is written into default
 * preferences before each launch, so the app's configuration request reaches it. start() builds
 * the splash activity and polls the main looper until the app either starts another screen or
 * shows an alert dialog, returning the started intent or null. The tests check where the app lands
 * (login or home), the configuration it loaded, and the message shown when the server is closed or
 * answers with an error.
 */
package tv.cybedex.tucano.feature.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import backend.BackendServer;

import com.calvaren.R;

import config.AppConfig;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tv.cybedex.tucano.TucanoApplication;
import tv.cybedex.tucano.feature.login.LoginActivity;
import tv.cybedex.tucano.main.MainActivity;

import util.SessionManager;

/** The start of the app: launcher, configuration from the back-end stand-in, landing page. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private BackendServer backend;
    private Application app;
    private SplashScreenActivity splash;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer(Paths.get("stubs/backend/data"));
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the address is stored before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(AppConfig.KEY_BASE_URL, backend.baseUrl()).commit();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /** Starts the launcher; the screen it opens, or null once it shows a dialog instead. */
    private Intent start() throws InterruptedException {
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Up to 500 rounds with a 20 ms sleep each, about ten seconds plus idle time, before the
        // test fails.
        for (int i = 0; i < 500; i++) {
            // idle runs the tasks posted to the main thread, including results handed back from
            // background work, which the sleep gives time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            // Either outcome ends the wait; when only a dialog appeared, next is null.
            if (next != null || ShadowAlertDialog.getLatestAlertDialog() != null) {
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("The splash screen neither moved on nor showed an error");
    }

    @Test
    public void freshStartLandsOnLoginWithTheBackEndsConfiguration() throws Exception {
        Intent next = start();

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The default of true makes this fail if the extra is absent as well as when it is true.
        assertFalse(next.getBooleanExtra("EXTRA_SHOW_DISCOVER", true));
        // The default language "fr" comes from the back end's configuration, showing it was
        // loaded.
        assertEquals("fr", TucanoApplication.getAppComponent().getConfig().getEnvironment().getDefaultLanguage());
    }

    @Test
    public void storedSessionLandsOnHome() throws Exception {
        // A stored auth token in the session preferences counts as a logged-in session.
        app.getSharedPreferences(SessionManager.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(SessionManager.KEY_AUTH_TOKEN, "token-1").commit();

        Intent next = start();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backEndThatDoesNotAnswerShowsTheAppsError() throws Exception {
        // With the server closed before launch the request fails and the app's generic
        // unknown-error text is expected.
        backend.close();

        assertNull(start());
        assertEquals(app.getString(R.string.common_unknown_error), dialogMessage());
        // The splash screen stays open behind its error dialog.
        assertFalse(splash.isFinishing());
    }

    @Test
    public void backEndErrorShowsItsMessage() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(AppConfig.KEY_BASE_URL, backend.baseUrl() + "v0/").commit();

        assertNull(start());
        assertEquals("Unknown service /v0/config", dialogMessage());
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
