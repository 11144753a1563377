/*
 * Checks the Android implementations of the HTTP client and the system information provider that
 * the native core calls. The HTTP test sends requests through HttpClientImpl to a Loopback server,
 * blocks on futures completed by the handler callbacks, and compares the response with what the
 * server recorded. The system information test reaches its provider through Platform.initialize
 * and the reporter. It covers device identity, nonce storage, date formatting and locale.
 */
package co.belnetra.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import co.belnetra.platform.common.HttpDataHandler;
import co.belnetra.platform.common.HttpHandler;
import co.belnetra.platform.common.HttpLoadingError;
import co.belnetra.platform.common.HttpMethod;
import co.belnetra.platform.common.HttpRequest;
import co.belnetra.platform.common.HttpResponse;
import co.belnetra.platform.common.HttpUrl;
import co.belnetra.platform.common.ReportDevice;
import co.belnetra.platform.common.SystemInformationProvider;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The services the native core calls: the HTTP client and the system information. */
@RunWith(RobolectricTestRunner.class)
public class NativeCoreServicesTest {

    /**
     * Turns the callbacks into futures so the test thread can wait with a timeout. Only the first
     * completion of each future counts.
     */
    private static class Handler extends HttpHandler {
        final CompletableFuture<HttpResponse> response = new CompletableFuture<>();
        final CompletableFuture<HttpLoadingError> error = new CompletableFuture<>();

        @Override public void onSuccess(HttpResponse r) { response.complete(r); }
        @Override public void onError(HttpLoadingError e, String message) { error.complete(e); }
    }

    @Test
    public void httpClientExecutesRequests() throws Exception {
        HttpClientImpl client = new HttpClientImpl();
        try (Loopback server = new Loopback()) {
            server.bodies.put("/api", "one\r\ntwo".getBytes(StandardCharsets.UTF_8));
            HashMap<String, String> headers = new HashMap<>();
            headers.put("X-Key", "v");
            Handler handler = new Handler();
            client.execute(new HttpRequest(HttpMethod.POST, server.url("/api"), "hello".getBytes(StandardCharsets.UTF_8), headers), handler);
            // This is checked right after execute returns, before the response is awaited, so a
            // request must count as pending from the moment it is handed over.
            assertTrue(client.pendingRequests());
            HttpResponse response = handler.response.get(10, TimeUnit.SECONDS);
            assertEquals(200, response.getStatus());
            // The server sent "one\r\ntwo", so the body is expected to come back as lines, each
            // ending in "\n", the last one included.
            assertEquals("one\ntwo\n", response.getBody());
            // The name's case differs from the "X-Served-By" the server sent, so the lookup must
            // not depend on case.
            assertEquals("loopback", response.getHeaders().get("X-served-by"));
            assertEquals("POST", server.lastMethod);
            assertEquals("hello", new String(server.lastBody, StandardCharsets.UTF_8));
            assertEquals("v", server.lastHeaders.get("x-key"));
            // pendingRequests can still be true once onSuccess has fired, so it is waited for, not
            // asserted, before the client is reused.
            PlayerPlaybackTest.idleUntil("request finished", () -> !client.pendingRequests());

            ByteArrayOutputStream streamed = new ByteArrayOutputStream();
            CompletableFuture<Integer> status = new CompletableFuture<>();
            Handler dataHandler = new Handler();
            client.executeWithDataHandler(new HttpRequest(HttpMethod.GET, server.url("/api"), new byte[0], new HashMap<>()), dataHandler, new HttpDataHandler() {
                @Override public void onResponse(int s, String message) { status.complete(s); }
                @Override public void onData(byte[] data) { streamed.writeBytes(data); }
            });
            // With a data handler the bytes reach onData and the final response body is empty. The
            // streamed bytes must equal the served ones exactly, "\r\n" included, unlike the
            // line-joined body above.
            assertEquals("", dataHandler.response.get(10, TimeUnit.SECONDS).getBody());
            assertEquals(200, (int) status.get());
            assertArrayEquals(server.bodies.get("/api"), streamed.toByteArray());

            Handler missing = new Handler();
            client.execute(new HttpRequest(HttpMethod.GET, server.url("/none"), new byte[0], new HashMap<>()), missing);
            HttpResponse notFound = missing.response.get(10, TimeUnit.SECONDS);
            assertEquals(404, notFound.getStatus());
            // A 404 still arrives through onSuccess, not onError, and its body is line-joined too.
            assertEquals("not found\n", notFound.getBody());
        }
        Handler refused = new Handler();
        // The Loopback server is already closed here, and nothing is expected to listen on port 1,
        // so the refused connection must map to CANNOT_CONNECT_TO_HOST.
        client.execute(new HttpRequest(HttpMethod.GET, "http://127.0.0.1:1/", new byte[0], new HashMap<>()), refused);
        assertEquals(HttpLoadingError.CANNOT_CONNECT_TO_HOST, refused.error.get(10, TimeUnit.SECONDS));

        // Parsing needs no network: explicit port, path without the query, and query parameters as
        // a map.
        HttpUrl url = client.urlParse("https://host.test:8443/a/b?x=1&y=two");
        assertEquals("host.test", url.getHost());
        assertEquals(8443, url.getPort());
        assertEquals("/a/b", url.getPath());
        assertEquals("two", url.getParameters().get("y"));
        // Form encoding: a space becomes "+" and "/" becomes "%2F".
        assertEquals("a+b%2Fc", client.urlEncode("a b/c"));
    }

    @Test
    public void systemInformationKeepsTheDeviceAndVerifiesNonces() {
        Application app = RuntimeEnvironment.getApplication();
        Platform.initialize(app);
        SystemInformationProvider provider = Platform.getReporter().getSystemInformationProvider();

        ReportDevice device = provider.fetchDevice();
        // fromString throws unless the uid is a well-formed UUID.
        UUID.fromString(device.getDeviceUid());
        assertEquals("Android " + android.os.Build.VERSION.SDK_INT, device.getDeviceOs());
        // A fresh provider instance returns the same uid, so the uid is stored, not made per
        // instance.
        assertEquals(device.getDeviceUid(), new SystemInformationProviderImpl().fetchDevice().getDeviceUid());
        assertEquals(device.getDeviceUid(), Platform.getReporter().getDevice().getDeviceUid());
        assertEquals(app.getPackageName(), provider.fetchUntamperableInfo().getAppId());

        provider.saveNonce("session", "n1");
        assertTrue(provider.verifyNonce("session", "n1"));
        assertFalse(provider.verifyNonce("session", "n2"));
        assertFalse(provider.verifyNonce("other", "n1"));
        // The preferences hold something other than the plain nonce under that key, so verifyNonce
        // must compare against that stored form.
        assertNotEquals("n1", app.getSharedPreferences("co.belnetra.demoplayer", 0).getString("session", null));

        // The date for epoch 0 must parse back as ISO-8601 with an offset and give 0 ms.
        assertEquals(0, ZonedDateTime.parse(provider.formatIso8601date(0)).toInstant().toEpochMilli());
        assertFalse(provider.fetchLocale().isEmpty());
        // Runs whatever initialization left queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
