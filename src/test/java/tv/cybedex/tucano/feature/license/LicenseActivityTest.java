/*
 * Opens LicenseActivity from the login screen through its static start, then waits for the licence
 * row listing the Rx libraries. It taps that row's link icon and checks that an ACTION_VIEW intent
 * was started for the licence's web page.
 */
package tv.cybedex.tucano.feature.license;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tv.cybedex.tucano.feature.login.TucanoScreens.waitFor;

import android.content.Intent;
import android.view.View;

import com.calvaren.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.cybedex.tucano.feature.login.TucanoScreens;
import tv.cybedex.tucano.feature.myaccount.AccountScreens;

/** The licences of the libraries, opened by LicenseActivity's launcher from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {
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
    public void eachLicenceListsItsLibrariesAndOpensItsText() throws Exception {
        LicenseActivity.start(screens.startLogin());
        // start builds whichever activity the previous call launched, here LicenseActivity.
        LicenseActivity licences = screens.start(LicenseActivity.class);
        View list = licences.findViewById(R.id.license_recycler_view);
        waitFor(() -> AccountScreens.find(list, "RxJava, RxAndroid") != null);
        // The matched text sits two levels below the row view, so two getParent calls reach the
        // row that holds the link icon.
        View row = (View) AccountScreens.find(list, "RxJava, RxAndroid").getParent().getParent();

        row.findViewById(R.id.iv_github_link).performClick();

        // The link opens through an implicit view intent, which the shadow application records
        // instead of launching.
        Intent page = shadowOf(screens.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.apache.org/licenses/LICENSE-2.0", page.getDataString());
    }
}
