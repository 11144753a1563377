/*
 * Drives the Snowplow plugin through the page-side bridge against a MockWebServer acting as the
 * collector. start opens the server first so its port is known, then launches the activity and
 * builds initialize settings pointing at that port. stop shuts the server after each test. One
 * test reads the query parameters of the page-view requests the tracker sends; the other checks
 * the rejection messages for calls made too early or without required fields, and that none of
 * them reach the collector.
 */
package delta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import co.belnetra.platform.cordova.ShadowServiceWorkerController;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The page points the tracker at a collector on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CapacitorPage.PageWebView.class, ShadowServiceWorkerController.class})
public class SnowplowPluginTest {
    private final MockWebServer collector = new MockWebServer();
    private CapacitorPage page;
    private JSONObject settings;

    @Before
    public void start() throws Exception {
        collector.start();
        page = new CapacitorPage();
        settings = new JSONObject().put("namespace", "delta").put("appId", "delta-web")
                .put("endpoint", "http://127.0.0.1:" + collector.getPort());
    }

    @After
    public void stop() throws Exception {
        collector.shutdown();
    }

    @Test
    public void initializedTrackerSendsPageViewsToTheCollector() throws Exception {
        page.resolved(page.call("Snowplow", "initialize", settings));

        collector.enqueue(new MockResponse());
        page.resolved(page.call("Snowplow", "trackPageView", new JSONObject()
                .put("pageUrl", "https://localhost/movies").put("pageTitle", "Movies")
                .put("referrer", "https://localhost/")));
        // takeRequest waits up to 5 seconds and returns null on timeout, which makes getRequestUrl
        // throw and fails the test.
        HttpUrl sent = collector.takeRequest(5, TimeUnit.SECONDS).getRequestUrl();
        // The call's fields map to query parameters: pageUrl to url, pageTitle to page, referrer
        // to refr, and the initialize settings' appId and namespace to aid and tna.
        assertEquals("/i", sent.encodedPath());
        assertEquals("pv", sent.queryParameter("e"));
        assertEquals("https://localhost/movies", sent.queryParameter("url"));
        assertEquals("Movies", sent.queryParameter("page"));
        assertEquals("https://localhost/", sent.queryParameter("refr"));
        assertEquals("delta-web", sent.queryParameter("aid"));
        assertEquals("delta", sent.queryParameter("tna"));

        // The referrer is optional.
        collector.enqueue(new MockResponse());
        page.resolved(page.call("Snowplow", "trackPageView", new JSONObject()
                .put("pageUrl", "https://localhost/live").put("pageTitle", "Live")));
        assertNull(collector.takeRequest(5, TimeUnit.SECONDS).getRequestUrl().queryParameter("refr"));
    }

    @Test
    public void callsWithoutWhatTheyNeedAreRejected() throws Exception {
        JSONObject home = new JSONObject().put("pageUrl", "https://localhost/").put("pageTitle", "Home");
        assertEquals("Tracker not initialized", page.rejected(page.call("Snowplow", "trackPageView", home)));

        assertEquals("Missing required parameters",
                page.rejected(page.call("Snowplow", "initialize", new JSONObject(settings.toString()).put("appId", ""))));
        assertEquals("Tracker not initialized", page.rejected(page.call("Snowplow", "trackPageView", home)));

        page.resolved(page.call("Snowplow", "initialize", settings));
        assertEquals("pageUrl or pageTitle is required for native page views",
                page.rejected(page.call("Snowplow", "trackPageView", home.put("pageTitle", null))));
        // No call in this test, including the successful initialize, sent anything to the
        // collector.
        assertEquals(0, collector.getRequestCount());
    }
}
