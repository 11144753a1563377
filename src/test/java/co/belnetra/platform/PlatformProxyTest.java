/*
 * Checks, under Robolectric with the service worker controller shadowed, that building the Cordova
 * page places its web view directly in PlatformProxy's shared frame layout, and that the page's
 * initialize call to PlatformProxy is answered with success.
 */
package co.belnetra.platform;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import co.belnetra.platform.cordova.CordovaPage;
import co.belnetra.platform.cordova.ShadowServiceWorkerController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class PlatformProxyTest {
    @Test
    public void theHostStartsThePlatformAndThePageInitializesIt() throws Exception {
        CordovaPage page = new CordovaPage();
        assertSame(PlatformProxy.frameLayout, page.webView.getParent());

        String initialized = page.exec("PlatformProxy", "initialize");
        // The first reply to the returned callback id carries the outcome of the call.
        assertTrue(page.replies(initialized).get(0).ok);
    }
}
