/*
 * Runs the licence callback under Robolectric against a Loopback server and checks what reaches
 * that server. It covers the method, body, headers and URI for each auth method, a stream
 * listener's rewrite of the request, and the custom data sent after a session manager acquires a
 * session for content with a known key id. Each request is expected to yield LICENSE's bytes.
 */
package co.belnetra.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import androidx.media3.common.C;
import androidx.media3.common.DrmInitData;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.drm.DummyExoMediaDrm;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.extractor.mp4.PsshAtomUtil;

import co.belnetra.platform.common.DrmEvent;
import co.belnetra.platform.common.StreamType;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Widevine licence request, as the player builds it, against a loopback licence server. */
@RunWith(RobolectricTestRunner.class)
public class BelnetraDrmTest {
    /**
     * Arbitrary marker bytes: CHALLENGE must arrive as the request body, and LICENSE must come
     * back as the key response.
     */
    private static final byte[] CHALLENGE = {10, 20, 30};
    private static final byte[] LICENSE = {7, 8, 9};
    private Loopback server;
    private Player player;
    private BelnetraHttpDataSourceFactory dataSourceFactory;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Platform.initialize(app);
        server = new Loopback();
        server.bodies.put("/lic", LICENSE);
        player = new Player(app, new ActiveReporter());
        dataSourceFactory = new BelnetraHttpDataSourceFactory("test", 5000, 5000, true);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Every stream points the licence server at /lic and carries the token "tok", and it is handed
     * to the data source factory before any request is made.
     */
    private Stream stream(String authMethod) {
        Stream stream = new Stream("movie", server.url("/movie.mpd"), StreamType.DASH);
        stream.setProperty("widevine.license_server", server.url("/lic"));
        stream.setProperty("widevine.auth_method", authMethod);
        stream.setProperty("drm.token", "tok");
        dataSourceFactory.setStream(stream);
        return stream;
    }

    private byte[] keyRequest(Stream stream, String url) throws Exception {
        BelnetraHttpMediaDrmCallback callback = new BelnetraHttpMediaDrmCallback(dataSourceFactory, stream, player);
        return callback.executeKeyRequest(C.WIDEVINE_UUID, new ExoMediaDrm.KeyRequest(CHALLENGE, url)).data;
    }

    @Test
    public void eachAuthMethodSignsTheLicenceRequest() throws Exception {
        assertArrayEquals(LICENSE, keyRequest(stream("irdeto"), server.url("/lic")));
        // First method: a POST of the raw challenge as octet-stream, with the token sent as a
        // Bearer authorization header.
        assertEquals("POST", server.lastMethod);
        assertArrayEquals(CHALLENGE, server.lastBody);
        assertEquals("application/octet-stream", server.lastHeaders.get("content-type"));
        assertEquals("Bearer tok", server.lastHeaders.get("authorization"));

        // The second method's server answers with JSON holding the licence in Base64; the callback
        // is expected to return the decoded bytes and to send the token in x-dt-auth-token.
        server.bodies.put("/dt", ("{\"license\":\"" + Base64.encodeToString(LICENSE, Base64.NO_WRAP) + "\"}").getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(LICENSE, keyRequest(stream("castlabs"), server.url("/dt")));
        assertEquals("tok", server.lastHeaders.get("x-dt-auth-token"));

        keyRequest(stream("vualto"), server.url("/lic?kid=1"));
        // The third method appends the token as a query parameter, joined with & because the URL
        // already has a query.
        assertEquals("/lic?kid=1&token=tok", server.lastUri);

        Stream plain = stream(null);
        plain.setProperty("belnetra.license_server", server.url(""));
        plain.setProperty("belnetra.license_token", "T");
        plain.setProperty("belnetra.device", "D");
        plain.setProperty("belnetra.user_name", "U");
        plain.setProperty("belnetra.user_token", "V");
        server.bodies.put("/keys/k1", LICENSE);
        // With no auth method, a key URL of this custom scheme is resolved against the
        // license_server property: id k1 becomes /keys/k1, and the four properties are appended as
        // query parameters in the order token, device, user_name, user_token.
        assertArrayEquals(LICENSE, keyRequest(plain, "belnetra://license?id=k1"));
        assertEquals("/keys/k1?token=T&device=D&user_name=U&user_token=V", server.lastUri);
        assertNull(server.lastHeaders.get("authorization"));
        assertFalse(server.lastHeaders.containsKey("x-dt-auth-token"));
    }

    @Test
    public void aStreamListenerMayRewriteTheRequest() throws Exception {
        server.bodies.put("/other", LICENSE);
        player.addPlayerStreamListener(new PlayerStatistics(new android.os.Handler(Looper.getMainLooper()), player) {
            @Override
            public DrmEvent onBeforeExecuteKeyRequest(DrmEvent event) {
                // The listener copies the properties it was given and returns a new event with
                // another URL; the assertions require that the new URL and header are used and
                // that the Bearer header still arrives.
                HashMap<String, String> headers = new HashMap<>(event.getKeyRequestProperties());
                headers.put("X-Session", "s1");
                return new DrmEvent(server.url("/other"), headers);
            }
        });
        assertArrayEquals(LICENSE, keyRequest(stream("irdeto"), server.url("/lic")));
        assertEquals("/other", server.lastUri);
        assertEquals("s1", server.lastHeaders.get("x-session"));
        assertEquals("Bearer tok", server.lastHeaders.get("authorization"));
    }

    @Test
    public void hbolaSessionsSendTheirIdsToTheDefaultLicenceUrl() throws Exception {
        Stream stream = stream("hbola");
        stream.setProperty("widevine.license_url_parameters", "app=1");
        stream.setProperty("hbola.operator_id", "op");
        stream.setProperty("hbola.country_id", "fr");
        stream.setProperty("hbola.token_id", "tk");
        HashMap<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("X-Extra", "e");
        stream.setProperty("widevine.license_request_headers", extraHeaders);
        BelnetraHttpMediaDrmCallback callback = new BelnetraHttpMediaDrmCallback(dataSourceFactory, stream, player);
        BelnetraDrmSessionManager sessionManager = new BelnetraDrmSessionManager(C.WIDEVINE_UUID, new DummyExoMediaDrm(), callback, stream);
        // The session manager gets a looper and player id and is prepared before a session is
        // acquired, the order media3's DrmSessionManager requires; the release at the end balances
        // prepare.
        sessionManager.setPlayer(Looper.getMainLooper(), PlayerId.UNSET);
        sessionManager.prepare();
        UUID keyId = UUID.fromString("0123abcd-0000-0000-0000-00000000beef");
        DrmInitData drmInitData = new DrmInitData(new DrmInitData.SchemeData(C.COMMON_PSSH_UUID, "video/mp4",
                PsshAtomUtil.buildPsshAtom(C.COMMON_PSSH_UUID, new UUID[]{keyId}, null)));
        sessionManager.acquireSession(null, new Format.Builder().setDrmInitData(drmInitData).build());

        // A key request with no URL of its own is expected to fall back to the stream's licence
        // server plus license_url_parameters, giving /lic?app=1, and to send the extra request
        // headers.
        assertArrayEquals(LICENSE, callback.executeKeyRequest(C.WIDEVINE_UUID, new ExoMediaDrm.KeyRequest(CHALLENGE, "")).data);
        assertEquals("/lic?app=1", server.lastUri);
        assertEquals("e", server.lastHeaders.get("x-extra"));
        // dt-custom-data is Base64 of the pipe-joined token, key id, operator and country, with
        // the key id written as the UUID's 32 hex digits without dashes.
        assertEquals("tokenID=tk|keyid=0123abcd00000000000000000000beef|operatorID=op|countryID=fr",
                new String(Base64.decode(server.lastHeaders.get("dt-custom-data"), Base64.DEFAULT), StandardCharsets.UTF_8));
        sessionManager.release();
    }
}
