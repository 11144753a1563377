package delta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import co.belnetra.platform.cordova.ShadowServiceWorkerController;

import com.getcapacitor.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CapacitorPage.PageWebView.class, ShadowServiceWorkerController.class})
public class MainActivityTest {
    @Test
    public void startsTheWebAppWithItsPluginsRegistered() {
        Bridge bridge = new CapacitorPage().activity.getBridge();

        // Snowplow and DeviceInfo from MainActivity, cmp from assets/capacitor.plugins.json.
        for (String plugin : new String[] {"Snowplow", "DeviceInfo", "cmp"}) {
            assertNotNull(plugin, bridge.getPlugin(plugin));
        }
        // getLastLoadedUrl gives only the most recent loadUrl, so this checks where the WebView
        // ended up after setup.
        assertEquals("https://localhost", shadowOf(bridge.getWebView()).getLastLoadedUrl());
    }
}
