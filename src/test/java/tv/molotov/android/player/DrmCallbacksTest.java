/*
 * Checks the DRM licence callbacks against a LicenceServer on loopback. Each test maps a path to a
 * reply and builds a callback from an MltDrmInfo pointing at that server. It then calls
 * executeKeyRequest or executeProvisionRequest and reads the request the server noted.
 * DrmTodayMediaDrmCallback is expected to POST the challenge with the token in a header and unwrap
 * a base64 licence from JSON, while StarzArabiaMediaDrmCallback puts the token in the query and
 * returns the body as it is. A new server per test keeps each test's noted requests separate.
 */
package tv.molotov.android.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.molotov.android.player.data.MltDrmInfo;
import tv.molotov.android.player.media.StarzArabiaMediaDrmCallback;
import tv.molotov.android.player.provider.DrmTodayMediaDrmCallback;

/** The licence callbacks against a licence server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DrmCallbacksTest {
    LicenceServer server;
    /**
     * The key request body; tests compare it byte for byte with the body the server received.
     */
    final byte[] challenge = {1, 2, 3, 4};
    /**
     * The licence bytes the server hands back, either raw or base64 inside JSON.
     */
    final byte[] licence = {9, 8, 7};

    @Before
    public void setUp() throws Exception {
        server = new LicenceServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Builds widevine DRM info with its licence URL on this test's server and asset id asset-7;
     * only the provider and the token vary between tests.
     */
    MltDrmInfo drm(String provider, String token) {
        return new MltDrmInfo("widevine", server.url("/licence"), provider, "asset-7", token, null, false);
    }

    ExoMediaDrm.KeyRequest keyRequest() {
        return new ExoMediaDrm.KeyRequest(challenge, "");
    }

    @Test
    public void drmTodaySendsTheTokenAndReadsTheLicenceFromJson() throws Exception {
        // The reply wraps the licence as base64 under "license"; the bytes 9, 8, 7 encode to CQgH.
        server.bodies.put("/licence", ("{\"license\":\"" + Base64.getEncoder().encodeToString(licence) + "\"}")
                .getBytes(StandardCharsets.UTF_8));
        DrmTodayMediaDrmCallback callback = new DrmTodayMediaDrmCallback(drm("drmtoday", "tok"), new DefaultHttpDataSource.Factory());

        assertArrayEquals(licence, callback.executeKeyRequest(C.WIDEVINE_UUID, keyRequest()));
        LicenceServer.Request request = server.requests.get(0);
        assertEquals("POST", request.method);
        assertArrayEquals(challenge, request.body);
        assertEquals("tok", request.headers.getFirst("x-dt-auth-token"));
        Uri uri = Uri.parse(request.uri);
        assertEquals("asset-7", uri.getQueryParameter("assetId"));
        // The callback adds a logRequestId query parameter of 32 lowercase hex characters.
        assertTrue(uri.getQueryParameter("logRequestId").matches("[0-9a-f]{32}"));
    }

    @Test
    public void drmTodayErrors() throws Exception {
        DrmTodayMediaDrmCallback callback = new DrmTodayMediaDrmCallback(drm("drmtoday", "tok"), new DefaultHttpDataSource.Factory());
        // No licence at that address.
        IOException missing = assertThrows(IOException.class, () -> callback.executeKeyRequest(C.WIDEVINE_UUID, keyRequest()));
        // With no body registered for /licence, the server answers 404, and the callback reports
        // it as an IOException with this message.
        assertEquals("Error during license acquisition", missing.getMessage());
        // A reply without a licence.
        server.bodies.put("/licence", "{}".getBytes(StandardCharsets.UTF_8));
        // A JSON reply without a license field fails with a RuntimeException instead of yielding a
        // licence.
        assertThrows(RuntimeException.class, () -> callback.executeKeyRequest(C.WIDEVINE_UUID, keyRequest()));
        // No token: nothing is sent.
        int sent = server.requests.size();
        DrmTodayMediaDrmCallback noToken = new DrmTodayMediaDrmCallback(drm("drmtoday", ""), new DefaultHttpDataSource.Factory());
        assertThrows(IllegalStateException.class, () -> noToken.executeKeyRequest(C.WIDEVINE_UUID, keyRequest()));
        // Counting requests before and after the tokenless call shows that an empty token fails
        // with IllegalStateException before any HTTP request is made.
        assertEquals(sent, server.requests.size());
    }

    @Test
    public void provisioningSendsTheSignedRequestToItsDefaultUrl() throws Exception {
        server.bodies.put("/provision", licence);
        DrmTodayMediaDrmCallback callback = new DrmTodayMediaDrmCallback(drm("drmtoday", "tok"), new DefaultHttpDataSource.Factory());
        // The provision request carries its own URL with the query x=1, and the server still
        // matches it by the path /provision; the request data abc has to arrive as the
        // signedRequest query parameter.
        byte[] answer = callback.executeProvisionRequest(C.WIDEVINE_UUID,
                new ExoMediaDrm.ProvisionRequest("abc".getBytes(StandardCharsets.UTF_8), server.url("/provision?x=1")));
        assertArrayEquals(licence, answer);
        assertEquals("abc", Uri.parse(server.requests.get(0).uri).getQueryParameter("signedRequest"));
    }

    @Test
    public void starzSendsTheTokenAsAQueryAndReturnsTheReplyAsIs() throws Exception {
        server.bodies.put("/licence", licence);
        StarzArabiaMediaDrmCallback callback = new StarzArabiaMediaDrmCallback(drm("starzplayarabia", "tok"), new DefaultHttpDataSource.Factory());

        assertArrayEquals(licence, callback.executeKeyRequest(C.WIDEVINE_UUID, keyRequest()));
        LicenceServer.Request request = server.requests.get(0);
        // The token travels as the token query parameter and the challenge as the request body.
        assertEquals("tok", Uri.parse(request.uri).getQueryParameter("token"));
        assertArrayEquals(challenge, request.body);
    }
}
