/*
 * Drives the login screen under Robolectric against the BackendServer that TucanoScreens starts on
 * loopback and sets as the app's base URL. Each test starts at the splash screen through
 * startLogin and acts on views. It then polls with waitFor or nextStarted until the back end's
 * asynchronous answer shows up. The outcome is read from started intents, the latest alert dialog,
 * fragments found by tag, or view states. A new TucanoScreens is built before each test and closed
 * after it, so one test's server and pending looper work never reach the next.
 */
package tv.cybedex.tucano.feature.login;

import static org.junit.Assert.assertEquals;
import static tv.cybedex.tucano.feature.login.TucanoScreens.dialogMessage;
import static tv.cybedex.tucano.feature.login.TucanoScreens.logIn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvaren.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.cybedex.tucano.feature.home.HomeFragment;
import tv.cybedex.tucano.feature.mydevices.MyDevicesSingleActivity;
import tv.cybedex.tucano.feature.myprofiles.SelectProfileDialogFragment;
import tv.cybedex.tucano.main.MainActivity;

/** The login screen, from the app's start, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Holds this test's server, application and lastCreated tracking; setUp makes a new one every
     * time.
     */
    private TucanoScreens screens;

    @Before
    public void setUp() throws Exception {
        screens = new TucanoScreens();
    }

    @After
    public void tearDown() {
        screens.close();
    }

    @Test
    public void goodUserLandsOnHomeWithTheDrawer() throws Exception {
        LoginActivity login = screens.startLogin();

        // logIn only types and clicks, so the back end's answer arrives later and has to be waited
        // for.
        logIn(login, "anna@example.com", "secret-1");

        // nextStarted takes intents off the application's queue, and startLogin already took the
        // splash screen's, so this is the intent started after the login.
        Intent home = screens.nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Robolectric only records started intents, so the home screen has to be built from that
        // intent here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // The drawer header is filled only after the back end answers, so an immediate read would
        // see it empty.
        TucanoScreens.waitFor(() -> "anna@example.com".equals(
                ((TextView) main.findViewById(R.id.fragment_navigation_email)).getText().toString()));
    }

    @Test
    public void firstLoginWithoutAnActiveProfileShowsHomeOnceOneIsPicked() throws Exception {
        logIn(screens.startLogin(), "marc@example.com", "secret-4");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, screens.nextStarted()).setup().get();
        FragmentManager fragments = main.getSupportFragmentManager();
        // Fragments are added before their views exist, so the wait covers both the dialog and its
        // view.
        TucanoScreens.waitFor(() -> fragments.findFragmentByTag(SelectProfileDialogFragment.class.getName()) != null
                && fragments.findFragmentByTag(SelectProfileDialogFragment.class.getName()).getView() != null);
        RecyclerView profiles = fragments.findFragmentByTag(SelectProfileDialogFragment.class.getName()).requireView()
                .findViewById(R.id.dialog_profile_selection_recyclerview);
        // The test expects exactly one profile row for this account, and clicking it picks that
        // profile.
        TucanoScreens.waitFor(() -> profiles.getChildCount() == 1);

        profiles.getChildAt(0).performClick();

        TucanoScreens.waitFor(() -> fragments.findFragmentById(R.id.main_content) instanceof HomeFragment);
    }

    @Test
    public void wrongPasswordShowsTheBackEndsError() throws Exception {
        logIn(screens.startLogin(), "anna@example.com", "wrong");

        // This message is the text the back end sends, not an app resource, unlike the empty-field
        // case below.
        assertEquals("Wrong login or password", dialogMessage());
    }

    @Test
    public void emptyFieldShowsTheAppsError() throws Exception {
        LoginActivity login = screens.startLogin();
        logIn(login, "anna@example.com", "");

        // Here the app's own resource string is expected, from a check made before any call to the
        // back end.
        assertEquals(login.getString(R.string.login_error_empty_fields), dialogMessage());
    }

    @Test
    public void deviceLimitOpensTheDeviceList() throws Exception {
        logIn(screens.startLogin(), "busy@example.com", "secret-2");

        // The test expects the device list instead of home when the account is at its device
        // limit.
        assertEquals(MyDevicesSingleActivity.class.getName(), screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void networkCheckPassesOnTheOperatorsNetworkAndWarnsWithoutIt() throws Exception {
        LoginActivity login = screens.startLogin();
        TextView check = login.findViewById(R.id.tv_network_check);
        // INVISIBLE rather than GONE is the passed state: the warning is hidden but still takes
        // its space.
        TucanoScreens.waitFor(() -> check.getVisibility() == View.INVISIBLE);

        // With the server closed, the retried check cannot reach it and has to end in the warning.
        screens.backend.close();
        login.findViewById(R.id.btn_retry).performClick();

        TucanoScreens.waitFor(() -> check.getVisibility() == View.VISIBLE
                && login.getString(R.string.check_network_warning).equals(check.getText().toString()));
    }

    @Test
    public void languageChoiceRecreatesTheScreenInThatLanguage() throws Exception {
        LoginActivity login = screens.startLogin();
        login.findViewById(R.id.ll_language).performClick();
        // The language chooser is found by the "dialog" tag, and the test expects two languages in
        // it.
        TucanoScreens.waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        RecyclerView languages = login.getSupportFragmentManager().findFragmentByTag("dialog")
                .requireView().findViewById(R.id.language_recycler_view);
        TucanoScreens.waitFor(() -> languages.getChildCount() == 2);

        // Picking the second language recreates the activity, so the old login reference becomes
        // stale from here on.
        languages.getChildAt(1).performClick();

        // lastCreated, set by the lifecycle callback, points at the recreated screen, and either
        // it or its field may still be null while the recreation runs.
        TucanoScreens.waitFor(() -> {
            Activity shown = screens.lastCreated;
            EditText field = shown == null ? null : shown.findViewById(R.id.et_login);
            return field != null && "Identifiant".contentEquals(field.getHint());
        });
    }

    @Test
    public void operatorListOpensItsAuthorizationPageWhoseCodeLogsIn() throws Exception {
        LoginActivity login = screens.startLogin();
        login.findViewById(R.id.btn_sso_operators).performClick();
        // The operator list is a dialog found by its tag, and the test expects two operators in
        // it.
        RecyclerView operators = dialogList(login, "sso-list-dialog");
        TucanoScreens.waitFor(() -> operators.getChildCount() == 2);

        operators.getChildAt(0).performClick();

        WebView page = oauthPage(login);
        // The loaded URL carries the app's redirect URI, percent-encoded, as a query parameter.
        assertEquals("https://operator.example/authorize?redirect_uri=tucano%3A%2F%2Fsso", shadowOf(page).getLastLoadedUrl());
        // The test calls the page's WebViewClient directly with the redirect carrying a code, as
        // the page would on success; home is then expected to start.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tucano://sso?code=operator-code-1");
        assertEquals(MainActivity.class.getName(), screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void socialListShowsTheEnabledNetworksEachOpeningItsPage() throws Exception {
        LoginActivity login = screens.startLogin();
        // The social networks are listed on the login screen itself, not in a dialog, once the
        // back end answers.
        RecyclerView socials = login.findViewById(R.id.rv_sso_social);
        TucanoScreens.waitFor(() -> socials.getChildCount() == 2);

        socials.getChildAt(1).performClick();

        assertEquals("https://social.example/authorize?redirect_uri=tucano%3A%2F%2Fsocial",
                shadowOf(oauthPage(login)).getLastLoadedUrl());
    }

    @Test
    public void socialRowsShownAgainStillOpenTheirPage() throws Exception {
        LoginActivity login = screens.startLogin();
        RecyclerView socials = login.findViewById(R.id.rv_sso_social);
        TucanoScreens.waitFor(() -> socials.getChildCount() == 2);
        // Removing and setting the adapter again makes the rows bind anew, which checks that
        // rebound rows still get their click handling.
        RecyclerView.Adapter<?> rows = socials.getAdapter();
        socials.setAdapter(null);
        socials.setAdapter(rows);
        TucanoScreens.waitFor(() -> socials.getChildCount() == 2);

        socials.getChildAt(1).performClick();

        assertEquals("https://social.example/authorize?redirect_uri=tucano%3A%2F%2Fsocial",
                shadowOf(oauthPage(login)).getLastLoadedUrl());
    }

    private static RecyclerView dialogList(LoginActivity login, String tag) throws InterruptedException {
        // This waits only for the fragment; requireView below throws IllegalStateException if the
        // dialog has no view yet.
        TucanoScreens.waitFor(() -> login.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return login.getSupportFragmentManager().findFragmentByTag(tag).requireView().findViewById(R.id.sso_recycler_view);
    }

    private static WebView oauthPage(LoginActivity login) throws InterruptedException {
        // The same two steps serve the operator and social lists, which both open the dialog
        // tagged oauth-dialog.
        TucanoScreens.waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("oauth-dialog") != null);
        return login.getSupportFragmentManager().findFragmentByTag("oauth-dialog").requireView().findViewById(R.id.webView);
    }
}
