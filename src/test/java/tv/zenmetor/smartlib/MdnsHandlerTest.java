/*
 * Runs mDNS discovery, started from script, against a jmDNS publisher on the loopback address. A
 * service the publisher registers or removes must be added to or removed from the script's
 * services map, keyed by service name and valued by its IPv4 address. The second test feeds the
 * discovery listener directly with a service that has no address.
 */
package tv.zenmetor.smartlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.engine.system.MdnsDiscoveryListener;

/** mDNS discovery for the script, on the loopback interface (jmDNS's net.mdns.interface). */
@RunWith(RobolectricTestRunner.class)
public class MdnsHandlerTest {
    /**
     * Advertises the services that the script's discovery is meant to find.
     */
    private JmDNS publisher;

    @Before
    public void setUp() throws Exception {
        // Set before the publisher and the engine start, so both use the loopback interface.
        System.setProperty("net.mdns.interface", "127.0.0.1");
        publisher = JmDNS.create(InetAddress.getLoopbackAddress(), "smartlib-test-box");
        CoreEngine.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        TestEngine.stop();
        // Closed after the engine stops so the script's lost events are not checked after
        // teardown.
        publisher.close();
        System.clearProperty("net.mdns.interface");
    }

    @Test
    public void servicesFoundAndLostReachTheScript() throws Exception {
        TestEngine.js("var mdns = smartlib.MdnsManager.getInstance(); mdns.handler.start('_smartlibtest._tcp'); ''");
        publisher.registerService(ServiceInfo.create("_smartlibtest._tcp.local.", "box", 8080, "test"));

        // Discovery is asynchronous, so the test polls the script condition for up to 20 seconds.
        assertTrue(TestEngine.waitFor("'box' in mdns.services", 20000));
        assertEquals("{\"box\":\"127.0.0.1\"}", TestEngine.js("JSON.stringify(mdns.services)"));

        publisher.unregisterAllServices();
        assertTrue(TestEngine.waitFor("!('box' in mdns.services)", 20000));
        TestEngine.js("mdns.handler.stop(); ''");
    }

    @Test
    public void aServiceWithoutAnIpv4AddressStillReachesTheScript() {
        // Built directly on the engine, with no browsing started and no address resolved.
        MdnsDiscoveryListener listener = new MdnsDiscoveryListener(CoreEngine.getInstance());
        ServiceInfo service = ServiceInfo.create("_smartlibtest._tcp.local.", "box", 8080, "test");

        listener.onServiceFound(service);
        // A service created without a host address is stored with a null value rather than
        // skipped.
        assertEquals("{\"box\":null}", TestEngine.js("JSON.stringify(smartlib.MdnsManager.getInstance().services)"));
        listener.onServiceLost(service);
        assertEquals("{}", TestEngine.js("JSON.stringify(smartlib.MdnsManager.getInstance().services)"));
    }
}
