/*
 * Exercises the home screen's drawer after a real login through TucanoScreens. setUp waits until
 * the header shows the profile name, so the drawer's data is present before any test runs. Helpers
 * find drawer rows and dialogs by text or tag, waiting for each to be bound or to have a view,
 * because every answer comes from the back end asynchronously. The tests cover opening sections,
 * closing the drawer, logging out, switching profile, and the parental PIN that guards the profile
 * choice on a kid profile.
 */
package tv.cybedex.tucano.feature.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tv.cybedex.tucano.feature.login.TucanoScreens.waitFor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvaren.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.cybedex.tucano.feature.login.LoginActivity;
import tv.cybedex.tucano.feature.login.TucanoScreens;
import tv.cybedex.tucano.feature.myprofiles.SelectProfileDialogFragment;
import tv.cybedex.tucano.feature.live.epgchannels.channel.EpgChannelsActivity;
import tv.cybedex.tucano.feature.live.livechannels.LiveChannelsActivity;
import tv.cybedex.tucano.main.MainActivity;

/** Home's drawer, after a login from the app's start, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NavigationFragmentTest {
    private TucanoScreens screens;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        screens = new TucanoScreens();
        TucanoScreens.logIn(screens.startLogin(), "anna@example.com", "secret-1");
        main = Robolectric.buildActivity(MainActivity.class, screens.nextStarted()).setup().get();
        // The name comes from the back end's profile data, so its arrival means the login has
        // completed.
        waitFor(() -> "Anna".equals(text(R.id.fragment_navigation_name)));
    }

    @After
    public void tearDown() {
        screens.close();
    }

    @Test
    public void eachListedSectionOpens() throws Exception {
        // Sections shown inside home are checked by the toolbar title; the array lists only HOME.
        for (NavigationEntry section : new NavigationEntry[]{NavigationEntry.HOME}) {
            String title = main.getString(section.getTitleRes());
            drawerItem(section).performClick();
            waitFor(() -> title.contentEquals(((Toolbar) main.findViewById(R.id.toolbar)).getTitle()));
        }
        // Live and EPG open their own activities instead, so their intents are checked.
        drawerItem(NavigationEntry.LIVE).performClick();
        assertEquals(LiveChannelsActivity.class.getName(), screens.nextStarted().getComponent().getClassName());
        drawerItem(NavigationEntry.EPG).performClick();
        assertEquals(EpgChannelsActivity.class.getName(), screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void theCloseButtonClosesTheDrawer() throws Exception {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer open at once, so the assert can follow
        // directly.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        main.findViewById(R.id.drawer_close).performClick();

        // No frame is drawn here, so the test moves the drawer's slide on as drawing would.
        waitFor(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
    }

    @Test
    public void logOutAsksThenOpensTheLoginScreen() throws Exception {
        // The header's user info is tapped before the log-out row is looked up in the drawer list.
        main.findViewById(R.id.fragment_navigation_user_info_container).performClick();
        drawerItem(NavigationEntry.LOG_OUT).performClick();

        // Logging out goes through a confirmation dialog found by its tag.
        dialog("confirm_logout_dialog").findViewById(R.id.btn_logout).performClick();

        assertEquals(LoginActivity.class.getName(), screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void switchingProfileShowsItInTheHeader() throws Exception {
        // switchTo waits until the header shows the chosen profile's name.
        switchTo("Leo");

        assertEquals("Leo", text(R.id.fragment_navigation_name));
    }

    @Test
    public void kidProfileAsksTheParentalPinBeforeTheProfileChoice() throws Exception {
        switchTo("Leo");

        // The right code opens the profile choice, which is dismissed so that the wrong-code
        // attempt below starts without it.
        enterPin("1234");
        ((DialogFragment) dialogFragment(SelectProfileDialogFragment.class.getName())).dismiss();

        TextView error = enterPin("9999").findViewById(R.id.dialog_parent_control_error_message);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.parental_control_wrong_code), error.getText().toString());
        // After a wrong code, the error shows and no profile choice is opened.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(SelectProfileDialogFragment.class.getName()));
    }

    /** Taps the kid profile's picture and validates the code in the dialog it opens. */
    private View enterPin(String code) throws InterruptedException {
        main.findViewById(R.id.fragment_navigation_profile_picture).performClick();
        View pin = dialog("ParentalControlDialogFragment");
        // The code fills four single-figure fields in order, so it must have at least four
        // characters or substring throws.
        int[] figures = {R.id.dialog_parent_control_figure_1, R.id.dialog_parent_control_figure_2,
                R.id.dialog_parent_control_figure_3, R.id.dialog_parent_control_figure_4};
        for (int i = 0; i < figures.length; i++) {
            ((TextView) pin.findViewById(figures[i])).setText(code.substring(i, i + 1));
        }
        pin.findViewById(R.id.dialog_parent_control_validate_button).performClick();
        return pin;
    }

    private void switchTo(String profile) throws InterruptedException {
        main.findViewById(R.id.fragment_navigation_profile_picture).performClick();
        // The profile choice is tagged with its class name, as in LoginActivityTest.
        RecyclerView profiles = dialog(SelectProfileDialogFragment.class.getName())
                .findViewById(R.id.dialog_profile_selection_recyclerview);
        waitFor(() -> row(profiles, profile) != null);
        row(profiles, profile).performClick();
        // Waiting on the header name checks that the switch was applied, not just that the row was
        // clicked.
        waitFor(() -> profile.equals(text(R.id.fragment_navigation_name)));
    }


    private View dialog(String tag) throws InterruptedException {
        return dialogFragment(tag).requireView();
    }

    private Fragment dialogFragment(String tag) throws InterruptedException {
        // The fragment is added before its view exists, so both are awaited before the view is
        // used.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag(tag);
        waitFor(() -> dialog.getView() != null);
        return dialog;
    }

    private View drawerItem(NavigationEntry section) throws InterruptedException {
        String title = main.getString(section.getTitleRes());
        RecyclerView list = main.findViewById(R.id.fragment_navigation_recycler_view);
        // A RecyclerView only has children for positions laid out, so scrolling to the section's
        // index brings its row into existence first.
        list.scrollToPosition(section.getIndex());
        waitFor(() -> row(list, title) != null);
        return row(list, title);
    }

    /** The row of a list that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Only attached children are searched, so a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * This is a depth-first search that returns true on the first TextView whose text equals the
     * given text.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This reads views of the main screen only, not of a dialog.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
