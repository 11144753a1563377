/*
 * Runs the app under Robolectric screen by screen. A BackendServer over stubs/backend/data stays
 * open for the whole run, its base URL is stored in default shared preferences under
 * AppConfig.KEY_BASE_URL, and the launcher activity is built first. After each screen is set up
 * its visible content is printed, then the main looper is pumped until the screen starts another
 * activity, shows a dialog, or stops waiting; a started activity becomes the next screen, and a
 * dialog ends the run. shows walks the view tree depth-first to build each printed line.
 */
package tv.cybedex.tucano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import backend.BackendServer;

import config.AppConfig;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tv.cybedex.tucano.feature.splash.SplashScreenActivity;

/**
 * Not a test: starts the app from its launcher under Robolectric, with the back-end stand-in on
 * loopback, follows the screens it opens and prints what each shows. The README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class TucanoAppRun {

    @Test
    public void run() throws Exception {
        try (BackendServer backend = new BackendServer(Paths.get("stubs/backend/data"))) {
            Application app = RuntimeEnvironment.getApplication();
            // commit writes synchronously, so the stored URL is in place before the first activity
            // is built below.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(AppConfig.KEY_BASE_URL, backend.baseUrl()).commit();
            System.out.println("Back end: " + backend.baseUrl());
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Class<? extends Activity> screen = SplashScreenActivity.class;
            while (screen != null) {
                Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
                System.out.println("Screen " + screen.getSimpleName() + ": " + shows(activity.getWindow().getDecorView()));
                // Cleared so the outer loop ends unless the polling below finds a next activity.
                screen = null;
                // A screen that waits on the back end moves on, or shows a dialog, within 10 s.
                for (int i = 0; i < 500 && screen == null; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                    if (dialog != null && dialog.isShowing()) {
                        System.out.println("Dialog: " + shows(dialog.getWindow().getDecorView()));
                        return;
                    }
                    // getNextStartedActivity removes and returns the oldest intent started so far;
                    // it is reused to build the next screen, so its extras reach that activity.
                    intent = shadowOf(app).getNextStartedActivity();
                    if (intent != null) {
                        screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    } else if (!activity.isFinishing() && activity instanceof SplashScreenActivity) {
                        Thread.sleep(20);
                    } else {
                        break;
                    }
                }
            }
        }
    }

    /** The visible text of a view tree, with a mark for each image and progress indicator. */
    private static String shows(View view) {
        // A hidden or gone view adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty text is dropped; other text is quoted and followed by a space, so each item in
            // the printed line stays separate.
            return text.length() > 0 ? "\"" + text + "\" " : "";
        }
        if (view instanceof ImageView) {
            return "[image] ";
        }
        if (view instanceof ProgressBar) {
            return "[progress] ";
        }
        // Any other view gives only its children's output, in child order; a leaf of another kind
        // gives "".
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(shows(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
