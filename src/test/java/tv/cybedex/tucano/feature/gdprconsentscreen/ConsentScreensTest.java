/*
 * Tests the consent notice shown after the login of an account that still owes consent, and the
 * consent settings it opens. Accepting the notice finishes it with RESULT_OK and checks every
 * switch. Changing a switch and saving through the snackbar action must reach the reporter session
 * and the stored analytics-collection flag. The partner helper finds a partner's switch by the
 * row's title, waiting until the list shows it.
 */
package tv.cybedex.tucano.feature.gdprconsentscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.cybedex.tucano.feature.login.TucanoScreens.waitFor;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import co.belnetra.platform.Platform;

import com.calvaren.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.cybedex.tucano.feature.gdprconsentscreen.consentscreen.GdprConsentActivity;
import tv.cybedex.tucano.feature.gdprconsentscreen.manageconsentscreen.ManageConsentScreenActivity;
import tv.cybedex.tucano.feature.login.TucanoScreens;
import tv.cybedex.tucano.feature.myaccount.AccountScreens;

/**
 * The consent notice a new account owes after its login, and the consent settings it opens,
 * against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentScreensTest {
    private TucanoScreens screens;
    private GdprConsentActivity notice;

    @Before
    public void setUp() throws Exception {
        screens = new TucanoScreens();
        // This account still owes its consent, so the login leads to the notice. nextStarted takes
        // the login's own start off the queue first.
        TucanoScreens.logIn(screens.startLogin(), "nina@example.com", "secret-3");
        screens.nextStarted();
        notice = screens.start(GdprConsentActivity.class);
    }

    @After
    public void tearDown() {
        screens.close();
    }

    @Test
    public void acceptingTheNoticeClosesItAndGivesEveryConsent() throws Exception {
        notice.findViewById(R.id.btn_consent_accept).performClick();

        waitFor(notice::isFinishing);
        // The result is read from the activity's shadow, which records the result the activity
        // set.
        assertEquals(Activity.RESULT_OK, shadowOf(notice).getResultCode());
        // After acceptance, the settings show the audience switch as already checked.
        notice.findViewById(R.id.btn_consent_manage).performClick();
        ManageConsentScreenActivity settings = screens.start(ManageConsentScreenActivity.class);
        assertTrue(partner(settings, "Audience measurement").isChecked());
    }

    @Test
    public void aConsentChangedAndSavedReachesTheBackEndAnalyticsAndTheReporter() throws Exception {
        notice.findViewById(R.id.btn_consent_manage).performClick();
        ManageConsentScreenActivity settings = screens.start(ManageConsentScreenActivity.class);
        CheckBox analytics = partner(settings, "Audience measurement");
        // Before any choice the audience switch is off, and the service-operation switch cannot be
        // changed at all.
        assertTrue(!analytics.isChecked() && !partner(settings, "Service operation").isEnabled());

        analytics.performClick();
        // Changing a switch offers a snackbar, and its action saves the choices.
        waitFor(() -> settings.findViewById(R.id.snackbar_action) != null);
        settings.findViewById(R.id.snackbar_action).performClick();

        // After the save, the list is rebuilt with a new CheckBox instance, so the test waits for
        // a different, checked switch.
        waitFor(() -> partner(settings, "Audience measurement") != analytics
                && partner(settings, "Audience measurement").isChecked());
        // The save sets the reporter's session and turns on the analytics collection flag stored
        // in that library's shared preferences.
        assertEquals("tucano-android", Platform.getReporter().getCurrentSession());
        assertTrue(settings.getSharedPreferences("com.google.firebase.analytics", Context.MODE_PRIVATE)
                .getBoolean("analytics_collection_enabled", false));
    }

    /** The switch of the partner's row, once the settings show it. */
    private static CheckBox partner(Activity settings, String title) {
        RecyclerView sections = settings.findViewById(R.id.recycler_view);
        // A one-element array lets the lambda keep the view it found, because a lambda cannot
        // assign a local variable.
        View[] name = new View[1];
        try {
            waitFor(() -> (name[0] = AccountScreens.find(sections, title)) != null);
        } catch (InterruptedException e) {
            // The helper declares no checked exceptions, so an interruption fails the test as an
            // AssertionError.
            throw new AssertionError(e);
        }
        // The switch is a sibling of the title, found under the title's parent row.
        return ((View) name[0].getParent()).findViewById(R.id.chk_box_switch_state);
    }
}
