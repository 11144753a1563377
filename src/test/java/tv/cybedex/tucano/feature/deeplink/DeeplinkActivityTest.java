package tv.cybedex.tucano.feature.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.cybedex.tucano.feature.login.LoginActivity;
import tv.cybedex.tucano.feature.login.TucanoScreens;
import tv.cybedex.tucano.feature.navigation.NavigationEntry;
import tv.cybedex.tucano.main.MainActivity;

/** Links to the app's screens, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkActivityTest {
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
    public void linkOpensItsSectionOfHomeAndAnyOtherLinkHome() throws Exception {
        TucanoScreens.logIn(screens.startLogin(), "anna@example.com", "secret-1");
        // Takes the home start caused by the login off the queue, so the next nextStarted returns
        // the link's own start.
        screens.nextStarted();

        assertEquals(NavigationEntry.VOD, sectionOpenedBy("tucano://vod"));
        assertEquals(NavigationEntry.HOME, sectionOpenedBy("tucano://nowhere"));
    }

    @Test
    public void linkStartingTheAppOpensTheLoginScreenWhenNobodyIsLoggedIn() throws Exception {
        DeeplinkActivity link = open("tucano://vod");

        Intent next = screens.nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(link.isFinishing());
    }

    /**
     * Opens the link, checks that it started MainActivity, and returns the section it asked for.
     */
    private NavigationEntry sectionOpenedBy(String uri) throws InterruptedException {
        open(uri);
        Intent home = screens.nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        return (NavigationEntry) home.getSerializableExtra(MainActivity.EXTRA_SELECTED_VIEW);
    }

    private static DeeplinkActivity open(String uri) {
        // A VIEW intent with the parsed URI, as another app would send. Setup takes the activity
        // through create, start and resume, so the routing runs before this returns.
        return Robolectric.buildActivity(DeeplinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
    }
}
