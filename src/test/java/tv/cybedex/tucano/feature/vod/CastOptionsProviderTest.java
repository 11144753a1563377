/*
 * Checks the Cast options the app hands the Cast framework, the way the framework gets them: the
 * provider class is read from the manifest's metadata, built through its no-argument constructor
 * and asked for options. Before the login screen starts one receiver ID is expected; once it has
 * started, a new provider gives another receiver ID and a media notification that opens
 * MainActivity.
 */
package tv.cybedex.tucano.feature.vod;

import static org.junit.Assert.assertEquals;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.cybedex.tucano.feature.login.TucanoScreens;
import tv.cybedex.tucano.main.MainActivity;

/**
 * The Cast options, from the provider the manifest names to the Cast framework, as the framework
 * asks for them.
 */
@RunWith(RobolectricTestRunner.class)
public class CastOptionsProviderTest {
    private TucanoScreens screens;

    @Before
    public void setUp() throws Exception {
        screens = new TucanoScreens();
    }

    @After
    public void tearDown() {
        screens.close();
    }

    private CastOptions castOptions() throws Exception {
        // Metadata is filled in only because GET_META_DATA is requested; without it the bundle is
        // null.
        ApplicationInfo info = screens.app.getPackageManager()
                .getApplicationInfo(screens.app.getPackageName(), PackageManager.GET_META_DATA);
        String provider = info.metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
        return ((OptionsProvider) Class.forName(provider).getDeclaredConstructor().newInstance()).getCastOptions(screens.app);
    }

    @Test
    public void theReceiverIsTheConfigurationsOnceTheAppHasItElseTheAppsOwn() throws Exception {
        assertEquals("CC1AD845", castOptions().getReceiverApplicationId());

        // Starting the login screen is expected to load the configuration, so the options are
        // built again afterwards from a fresh provider.
        screens.startLogin();

        CastOptions options = castOptions();
        assertEquals("4F8B3483", options.getReceiverApplicationId());
        assertEquals(MainActivity.class.getName(),
                options.getCastMediaOptions().getNotificationOptions().getTargetActivityClassName());
    }
}
