/*
 * Checks plugins that keep native objects in handle tables, where the page holds only integer
 * handles. The reporter test creates a reporter through factory and drives session and property
 * calls on it. It then takes the reporter's system information provider as a second handle, and
 * after __js_destroy__ it sees calls on the reporter handle fail. The stream test registers one
 * dynamic proxy under two stream proxies and checks that large millisecond values cross as doubles
 * without losing digits.
 */
package co.belnetra.platform.common.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.belnetra.platform.common.PlayerInterfaceStream;
import co.belnetra.platform.common.PlayerInternalInterfaceStream;
import co.belnetra.platform.cordova.CordovaPage;
import co.belnetra.platform.cordova.ShadowServiceWorkerController;

import java.lang.reflect.Proxy;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class HandleTablePluginsTest {
    private final CordovaPage page = new CordovaPage();

    /**
     * Runs one action and returns its first reply's value, failing with that value as the message
     * when the reply is not ok.
     */
    private Object value(String service, String action, Object... args) throws Exception {
        CordovaPage.Reply reply = page.replies(page.exec(service, action, args)).get(0);
        assertTrue(action + ": " + reply.value, reply.ok);
        return reply.value;
    }

    private int handle(String service, String action, Object... args) throws Exception {
        return ((Number) value(service, action, args)).intValue();
    }

    @Test
    public void aReporterAndItsInformationProviderAreCreatedCalledAndDestroyedByHandle() throws Exception {
        int reporter = handle("ReporterProxy", "factory");
        value("ReporterProxy", "open_session", reporter, "customer-1", "device-1", new JSONObject().put("plan", "basic"));
        assertEquals("customer-1", value("ReporterProxy", "get_current_session", reporter));
        value("ReporterProxy", "set_property", reporter, "k", "v");
        assertEquals("v", ((JSONObject) value("ReporterProxy", "get_properties", reporter)).getString("k"));

        int provider = handle("ReporterProxy", "get_system_information_provider", reporter);
        // The device object must convert back through ReportDeviceProxy with the same uid.
        JSONObject device = (JSONObject) value("SystemInformationProviderProxy", "fetch_device", provider);
        assertEquals(device.getString("deviceUid"), ReportDeviceProxy.fromJSON(device).getDeviceUid());
        // fetch_connection answers a string, which must parse through ReportConnectionProxy.
        ReportConnectionProxy.fromJSON((String) value("SystemInformationProviderProxy", "fetch_connection", provider));
        value("SystemInformationProviderProxy", "save_nonce", provider, "nonce", "n-1");
        // A nonce saved under a key must verify against the same value.
        assertEquals(true, value("SystemInformationProviderProxy", "verify_nonce", provider, "nonce", "n-1"));

        page.exec("ReporterProxy", "__js_destroy__", reporter);
        assertFalse(page.replies(page.exec("ReporterProxy", "get_current_session", reporter)).get(0).ok);
    }

    @Test
    public void aStreamHandsItsMillisecondsToThePageWithAllTheirDigits() throws Exception {
        // A live stream on an absolute clock: each position and duration is this many ms.
        long ms = 1_700_000_000_123L;
        // hashCode must answer an int, or the proxy call would fail on its return type; every
        // other method returns ms.
        Object stream = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {PlayerInterfaceStream.class, PlayerInternalInterfaceStream.class},
                (proxy, method, args) -> method.getName().equals("hashCode") ? (Object) 1 : ms);
        // toJSON registers the stream and answers the handle the page uses for it.
        int handle = PlayerInterfaceStreamProxy.toJSON((PlayerInterfaceStream) stream);
        int internal = PlayerInternalInterfaceStreamProxy.toJSON((PlayerInternalInterfaceStream) stream);
        assertEquals((double) ms, value("PlayerInterfaceStreamProxy", "get_current_position", handle));
        assertEquals((double) ms, value("PlayerInterfaceStreamProxy", "get_duration", handle));
        assertEquals((double) ms, value("PlayerInternalInterfaceStreamProxy", "get_position_ms", internal));
        assertEquals((double) ms, value("PlayerInternalInterfaceStreamProxy", "get_duration_ms", internal));
    }
}
