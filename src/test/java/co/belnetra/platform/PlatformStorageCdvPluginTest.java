/*
 * Checks that the page can hand PlatformStorage a download service helper and an offline downloads
 * tracker under guids it picks, then call both through their own proxies. Each associate call must
 * leave the object in that proxy's static references table under the page's guid (7 and 8 here),
 * and PlatformStorage's getters must return those same instances. Later proxy calls name the
 * object only by that guid.
 */
package co.belnetra.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import co.belnetra.platform.common.plugin.DownloadServiceHelperInterfaceProxy;
import co.belnetra.platform.common.plugin.OfflineDownloadsTrackerInterfaceProxy;
import co.belnetra.platform.cordova.CordovaPage;
import co.belnetra.platform.cordova.ShadowServiceWorkerController;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class PlatformStorageCdvPluginTest {
    @Test
    public void thePageAssociatesTheDownloadHelperAndTrackerAndCallsThemByItsGuid() throws Exception {
        CordovaPage page = new CordovaPage();

        assertTrue(page.replies(page.exec("PlatformStorageCdvPlugin", "CdvDownloadServiceHelperInterfaceAssociate", 7)).get(0).ok);
        assertTrue(page.replies(page.exec("PlatformStorageCdvPlugin", "CdvOfflineDownloadsTrackerInterfaceAssociate", 8)).get(0).ok);
        assertSame(PlatformStorage.getDownloadServiceHelper(), DownloadServiceHelperInterfaceProxy.references.get(7));
        assertSame(PlatformStorage.getOfflineDownloadsTracker(), OfflineDownloadsTrackerInterfaceProxy.references.get(8));

        // The page reaches both through the guids it chose.
        assertTrue(page.replies(page.exec("DownloadServiceHelperInterfaceProxy", "start", 7)).get(0).ok);
        // The tracker holds no downloads, so get_all_downloads answers an empty JSON array.
        assertEquals(0, ((JSONArray) page.value(page.exec("OfflineDownloadsTrackerInterfaceProxy", "get_all_downloads", 8))).length());
    }
}
