/*
 * Tests check an agent started by LicensedAgent against an HssBackend loaded from a data folder:
 * its queries, logins, service calls, stored data, network confirmation, secure clock and TLS
 * trust, stats, and runtime libraries. Each test calls start, makes asynchronous calls on the
 * agent's managers, and polls with LicensedAgent.await until a listener has recorded results in a
 * concurrent list. ServiceResults turns every service callback it handles into a one-line string
 * appended in arrival order, so tests compare results by index and wait on the list's exact size.
 * tearDown drops the agent's singletons and closes the back end, if one was started.
 */
package com.cytavex.hss;

import static com.cytavex.hss.LicensedAgent.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cytavex.hss.data.HSSError;
import com.cytavex.hss.data.Movie;
import com.cytavex.hss.listeners.HSSRequestListener;
import com.cytavex.tools.requests.handlers.TlsSniSocketFactory;

import internal.core.managers.HSSStateListener;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import hssbackend.HssBackend;

/**
 * The agent's jobs behind its licence check (LicensedAgent), against the HSS back end's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HssAgentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null until start, which tearDown relies on.
     */
    private HssBackend backend;

    private void start(Path data) throws Exception {
        // The back end must exist before the agent starts, because LicensedAgent.start is given
        // it.
        backend = new HssBackend(data);
        LicensedAgent.start(app, backend);
    }

    private void start() throws Exception {
        start(Paths.get("stubs/hss-backend/data"));
    }

    @After
    public void tearDown() {
        LicensedAgent.forgetSingletons();
        // A test can fail before calling start, leaving backend null.
        if (backend != null) backend.close();
    }

    @Test
    public void theAgentAnswersItsQueries() throws Exception {
        start();
        assertTrue(HSSAgent.isInitialized());
        assertEquals(LicensedAgent.ANDROID_ID, HSSAgent.getDeviceId());
        assertEquals("HSS 5.0.32 for stand-in", HSSAgent.getVersion());
        // The agent's time must be within 5 seconds of the JVM clock.
        assertTrue(Math.abs(HSSAgent.getTime() - System.currentTimeMillis()) < 5000);
        // no Marlin, PlayReady or Verimatrix library, and no Widevine on the JVM
        assertEquals(0, HSSAgent.getInstance().getSupportedDrmAgents());
        assertTrue(HSSAgent.getRomId().contains("/Android/"));
        assertFalse(HSSAgent.isRooted());
    }

    @Test
    public void anAccountLogsInAndOutAndAWrongPasswordIsRefused() throws Exception {
        start();
        HSSAccountManager accounts = HSSAgent.getAccountManager();
        // Holds either a list [installation id, external id, keys] for a login or an Integer error
        // code for a refusal. The test tells them apart by casting.
        List<Object> events = new CopyOnWriteArrayList<>();
        accounts.registerListener(new HSSAccountManager.HSSAccountListener() {
            @Override public void onHSSUserLoggedIn(String installationId, String externalId, HashMap<String, String> keys) {
                events.add(Arrays.asList(installationId, externalId, keys));
            }
            @Override public void onHSSUserLoggedOut(HSSError error) { }
            @Override public void onHSSUserLoggedInError(int errorCode, HSSError error) { events.add(errorCode); }
        });

        accounts.requestLogin("alice", "nope");
        await(() -> !events.isEmpty());
        // remove(0) empties the list, so the next await waits for the second login instead of
        // passing on this refusal at once.
        assertEquals(HSSAccountManager.LOGIN_WRONG_CREDENTIALS, events.remove(0));

        accounts.requestLogin("alice", "wonderland");
        await(() -> !events.isEmpty());
        List<?> login = (List<?>) events.get(0);
        assertTrue(((String) login.get(0)).startsWith("i-"));
        assertEquals("ext-alice", login.get(1));
        assertEquals("premium", ((Map<?, ?>) login.get(2)).get("subscriber"));

        accounts.logout();
        // Logout clears the installation id at once, since it is checked without waiting.
        assertNull(accounts.getInstallationId());
    }

    @Test
    public void theServiceRegistersAndActivatesADeviceListsTheCatalogAndGivesTokens() throws Exception {
        start();
        List<Object> results = new CopyOnWriteArrayList<>();
        HSSServiceManager service = HSSServiceManager.getInstance();
        service.registerListener(new ServiceResults(results));

        service.registerDeviceForUser("u-1001", "Phone", HSSServiceManager.DEVICE_TYPE_PHONE_TAB);
        // Each callback adds exactly one line, so waiting for an exact size waits for this call's
        // answer.
        await(() -> results.size() == 1);
        assertEquals("registered 0", results.get(0));

        service.activateDeviceForUserAndRight("u-1001", "svod");
        await(() -> results.size() == 2);
        assertEquals("activated 0 [tv-living-room, " + HSSAgent.getA() + "] svod", results.get(1));

        // bob has no svod right
        service.activateDeviceForUserAndRight("u-1002", "svod");
        await(() -> results.size() == 3);
        // For u-1002 the activation answers 110 with no device list.
        assertEquals("activated 110 null svod", results.get(2));

        // the heartbeat goes unciphered
        service.doHeartBeat("u-1001", "svod");
        service.doHeartBeat("u-1002", "live");
        // The two heartbeats are awaited together, and their results are expected in call order.
        await(() -> results.size() == 5);
        assertTrue(((String) results.get(3)).matches("heartbeat 0 \\d+"));
        assertEquals("heartbeat 111 null", results.get(4));
        // The two heartbeat lines are removed, so the size is back to 3 and the catalog line lands
        // at index 3 when the size reaches 4.
        results.subList(3, 5).clear();

        service.getCatalog();
        await(() -> results.size() == 4);
        assertEquals("catalog [m-42 The Long Night; Part 1, m-43 Harbour Lights, live-1 News 24]", results.get(3));

        service.getTokenForContent("m-42", null, null, null, null, null, null);
        await(() -> results.size() == 5);
        // The token must be 64 lowercase hexadecimal characters.
        assertTrue(((String) results.get(4)).matches("token m-42 [0-9a-f]{64}"));

        service.getTokenForContent("m-99", null, null, null, null, null, null);
        await(() -> results.size() == 6);
        // Unknown content gives a null token and an error of type 9 with code 404.
        assertEquals("token m-99 null error 9/404", results.get(5));
    }

    @Test
    public void aDeviceTheBackEndNoLongerKnowsAuthenticatesAgain() throws Exception {
        start();
        List<Object> results = new CopyOnWriteArrayList<>();
        HSSServiceManager service = HSSServiceManager.getInstance();
        service.registerListener(new ServiceResults(results));
        service.getCatalog();
        await(() -> results.size() == 1);
        // The nonce of the session the back end keeps for this device is kept, then every session
        // is dropped, so the back end no longer knows the device.
        String nonce = backend.sessions.get(HSSAgent.getA()).nonce;
        backend.sessions.clear();
        service.getCatalog();
        await(() -> results.size() == 2);
        // The second catalog still arrives, identical to the first, and the new session's nonce
        // differs, so the agent authenticated again on its own.
        assertEquals(results.get(0), results.get(1));
        assertFalse(nonce.equals(backend.sessions.get(HSSAgent.getA()).nonce));
    }

    @Test
    public void dataWrittenToTheServiceIsReadBack() throws Exception {
        start();
        List<String> replies = new CopyOnWriteArrayList<>();
        HSSAgent.getRequestManager().registerListener(new HSSRequestListener() {
            @Override public void onHSSRequestComplete(int requestId, byte[] response, String alternateName) {
                replies.add(new String(response));
            }
            @Override public void onHSSRequestError(int requestId, HSSError error) { replies.add("error " + error); }
        });
        HSSServiceManager service = HSSServiceManager.getInstance();
        service.dataRead("notes/today");
        service.dataWrite("notes/today", "buy milk");
        service.dataRead("notes/today");
        // The three requests are sent without waiting. Replies must come in call order: the read
        // before the write gets E404, the write gets ok, and the read after it gets the stored
        // text.
        await(() -> replies.size() == 3);
        assertEquals(Arrays.asList("E404", "ok", "ok\nbuy milk"), replies);
    }

    @Test
    public void theNetworkIsConfirmedByTheBackEnd() throws Exception {
        start();
        HSSConnectionManager connection = HSSAgent.getConnectionManager();
        List<Integer> codes = new CopyOnWriteArrayList<>();
        // Only the result code is kept. The bearer and bssid are ignored.
        connection.registerListener((bearer, bssid, code) -> codes.add(code));
        connection.confirmCurrentNetwork();
        await(() -> !codes.isEmpty());
        assertEquals(Integer.valueOf(HSSConnectionManager.NETWORK_CONFIRMED), codes.get(0));
        // The confirmed state can also be read directly, without a callback.
        assertEquals(HSSConnectionManager.NETWORK_CONFIRMED, connection.isCurrentNetworkConfirmed());
    }

    @Test
    public void aNetworkIsConfirmedAfterTheNetworkChangedDuringAnEarlierConfirmation() throws Exception {
        start();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The first network is kept so it can be made active again later.
        NetworkInfo first = connectivity.getActiveNetworkInfo();
        HSSConnectionManager connection = HSSAgent.getConnectionManager();
        List<Integer> codes = new CopyOnWriteArrayList<>();
        connection.registerListener((bearer, bssid, code) -> codes.add(code));
        connection.confirmCurrentNetwork();
        // The active network changes to ethernet while the first confirmation is still pending.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        // the answer for the network left is dropped
        await(() -> connection.confirmationRequestId == -1);
        // When the pending request id is back to -1, no code must have reached the listener.
        assertTrue(codes.isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(first);
        connection.confirmCurrentNetwork();
        await(() -> !codes.isEmpty());
        assertEquals(Integer.valueOf(HSSConnectionManager.NETWORK_CONFIRMED), codes.get(0));
    }

    @Test
    public void theSecureClockTakesTheBackEndsDateAndTlsTrustsOnlyTheStore() throws Exception {
        start();
        // a certificate store holding the back end's certificate, and another issuer's certificate
        KeyStore backendStore = KeyStore.getInstance(backend.keyStore, HssBackend.STORE_PASSWORD.toCharArray());
        X509Certificate[] own = {(X509Certificate) backendStore.getCertificate("hss")};
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        store.setCertificateEntry("hss", own[0]);
        // The socket factory is given a store that holds only the back end's certificate.
        TlsSniSocketFactory tls = new TlsSniSocketFactory(store);
        // The JDK's cacerts file is loaded without a password, and its first certificate serves as
        // a certificate from another issuer.
        KeyStore cacerts = KeyStore.getInstance(new File(System.getProperty("java.home"), "lib/security/cacerts"), (char[]) null);
        X509Certificate[] other = {(X509Certificate) cacerts.getCertificate(cacerts.aliases().nextElement())};

        assertEquals(HSSClockManager.ClockState.STATE_MUST_VALIDATE.ordinal(), HSSAgent.getClockState());
        assertTrue(tls.isCertificateValid(own));
        // Before the clock is validated, the store's certificate is already trusted and the other
        // one refused. After validation the result must be the same.
        assertFalse(tls.isCertificateValid(other));
        // the clock manager asks the time server once the connection manager is there
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> HSSAgent.getClockState() == HSSClockManager.ClockState.STATE_OK.ordinal());
        // Once the clock is OK, the agent's time must be within 2 seconds of the JVM clock.
        assertTrue(Math.abs(HSSAgent.getTime() - System.currentTimeMillis()) < 2000);
        assertTrue(tls.isCertificateValid(own));
        assertFalse(tls.isCertificateValid(other));
    }

    @Test
    public void statsReachTheBackEndWithinTheStatsLevel() throws Exception {
        start();
        Map<String, String> play = new HashMap<>();
        play.put("m", "play");
        play.put("code", "1");
        HSSAgent.addLineOfStats(5, play);
        // The same line is submitted at level 5 and at level 1. The test expects only the level-1
        // copy at the back end, tagged with lgy-level=1 and the device's A value.
        HSSAgent.addLineOfStats(1, play);
        await(() -> !backend.statsLines.isEmpty());
        String line = backend.statsLines.get(0);
        assertTrue(line, line.contains("m=play") && line.contains("lgy-level=1") && line.contains("device-a=" + HSSAgent.getA()));
        assertEquals(1, backend.statsLines.size());
    }

    @Test
    public void runtimeLibrariesAreFetchedAndTheirMd5Checked() throws Exception {
        start();
        HSSLibraryManager libraries = HSSLibraryManager.getInstance();
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        // The cast picks HSSStateListener as the lambda's type for addListener.
        libraries.addListener((HSSStateListener) (status, info) -> statuses.add(status));
        libraries.launchLibs();
        // Waits for status 3 or 4. A good library gives 2 then 3, and the md5 mismatch in the next
        // test gives 2 then 4.
        await(() -> statuses.contains(3) || statuses.contains(4));
        assertEquals(Arrays.asList(2, 3), statuses);
        assertTrue(libraries.hasAllLibs());
        // The library's file is read from the path the manager reports and must match the back
        // end's data.
        assertEquals("runtime library stand-in: subtitle fonts\n",
                new String(Files.readAllBytes(Paths.get(libraries.getLibPath("fonts")))));
    }

    @Test
    public void aLibraryWithAWrongMd5IsRefused() throws Exception {
        // A fresh data folder with the shared accounts, devices and catalog, but its own
        // libraries.json listing fonts with an md5 that the written file is expected not to match.
        Path data = Files.createTempDirectory("hss-data");
        for (String name : new String[] {"accounts.json", "devices.json", "catalog.json"}) {
            Files.copy(Paths.get("stubs/hss-backend/data", name), data.resolve(name));
        }
        Files.createDirectories(data.resolve("libs"));
        Files.write(data.resolve("libs/fonts.bin"), "fonts of another build".getBytes());
        Files.write(data.resolve("libraries.json"), ("{\"libraries\": [{\"id\": \"2\", \"name\": \"fonts\", \"type\": 1,"
                + " \"file\": \"libs/fonts.bin\", \"md5\": \"0123456789abcdef0123456789abcdef\"}]}").getBytes());
        start(data);
        HSSLibraryManager libraries = HSSLibraryManager.getInstance();
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        libraries.addListener((HSSStateListener) (status, info) -> statuses.add(status));
        libraries.launchLibs();
        await(() -> statuses.contains(3) || statuses.contains(4));
        assertEquals(Arrays.asList(2, 4), statuses);
        assertFalse(libraries.hasAllLibs());
        // A refused library is not loaded, and loadLibrary answers 0.
        assertEquals(0, libraries.loadLibrary("fonts"));
    }

    /** Notes each service result as a line. */
    private static final class ServiceResults implements HSSServiceListener {
        private final List<Object> results;

        ServiceResults(List<Object> results) {
            this.results = results;
        }

        @Override public void onCatalogReceived(ArrayList<Movie> movies, HSSError error) {
            List<String> titles = new ArrayList<>();
            // Each movie is recorded as its c field and its title, separated by a space.
            for (Movie movie : movies) titles.add(movie.fields.get("c") + " " + movie.fields.get("title"));
            results.add("catalog " + titles);
        }
        @Override public void onHSSTokenReceived(String contentId, String token, HSSError error) {
            // An error is added as " error type/code". A token without an error is recorded alone.
            results.add("token " + contentId + " " + token + (error != null ? " error " + error.type + "/" + error.code : ""));
        }
        @Override public void onRegisterDeviceResult(int result, HSSError error) { results.add("registered " + result); }
        @Override public void onActivateDeviceResult(int result, HSSError error, String[] devices, String right) {
            // A missing device list is printed as null rather than as brackets.
            results.add("activated " + result + " " + (devices != null ? Arrays.toString(devices) : null) + " " + right);
        }
        @Override public void onDeactivateDeviceResult(int result, HSSError error, String right) { }
        @Override public void onDeactivateAndActivateDeviceResult(int result, HSSError error, String[] devices, String right) { }
        @Override public void onHeartBitComplete(long timestamp, int result, HSSError error, String info) {
            results.add("heartbeat " + result + " " + info);
        }
    }
}
