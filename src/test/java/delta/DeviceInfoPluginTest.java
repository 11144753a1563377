/*
 * Checks through the page-side bridge that DeviceInfo's getDeviceInfo reports isPhone from the
 * screen-size qualifier: true on the default normal screen, false under "large". Each test builds
 * its own CapacitorPage, so MainActivity starts under that test's configuration.
 */
package delta;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.belnetra.platform.cordova.ShadowServiceWorkerController;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CapacitorPage.PageWebView.class, ShadowServiceWorkerController.class})
public class DeviceInfoPluginTest {
    @Test
    public void aNormalScreenIsAPhone() throws Exception {
        CapacitorPage page = new CapacitorPage();
        // resolved fails the test unless the first reply for this callback id is a success, then
        // returns its data.
        String call = page.call("DeviceInfo", "getDeviceInfo", new JSONObject());
        assertTrue(page.resolved(call).getBoolean("isPhone"));
    }

    @Test
    @Config(qualifiers = "large")
    public void aLargeScreenIsNotAPhone() throws Exception {
        CapacitorPage page = new CapacitorPage();
        String call = page.call("DeviceInfo", "getDeviceInfo", new JSONObject());
        assertFalse(page.resolved(call).getBoolean("isPhone"));
    }
}
