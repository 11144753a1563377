package tv.cybedex.tucano.feature.login;

import static org.junit.Assert.assertEquals;
import static tv.cybedex.tucano.feature.login.TucanoScreens.dialogMessage;
import static tv.cybedex.tucano.feature.login.TucanoScreens.logIn;

import android.content.Intent;
import android.widget.TextView;

import com.calvaren.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.cybedex.tucano.feature.mydevices.MyDevicesSingleActivity;
import tv.cybedex.tucano.main.MainActivity;

/** The login screen, from the app's start, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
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

        logIn(login, "anna@example.com", "secret-1");

        Intent home = screens.nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        TucanoScreens.waitFor(() -> "anna@example.com".equals(
                ((TextView) main.findViewById(R.id.fragment_navigation_email)).getText().toString()));
    }

    @Test
    public void wrongPasswordShowsTheBackEndsError() throws Exception {
        logIn(screens.startLogin(), "anna@example.com", "wrong");

        assertEquals("Wrong login or password", dialogMessage());
    }

    @Test
    public void emptyFieldShowsTheAppsError() throws Exception {
        LoginActivity login = screens.startLogin();
        logIn(login, "anna@example.com", "");

        assertEquals(login.getString(R.string.login_error_empty_fields), dialogMessage());
    }

    @Test
    public void deviceLimitOpensTheDeviceList() throws Exception {
        logIn(screens.startLogin(), "busy@example.com", "secret-2");

        assertEquals(MyDevicesSingleActivity.class.getName(), screens.nextStarted().getComponent().getClassName());
    }
}
