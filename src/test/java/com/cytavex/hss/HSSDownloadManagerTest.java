/*
 * Tests run the download manager inside an agent started by LicensedAgent against an HssBackend,
 * fetching media from a loopback MediaServer. The server serves byte bodies by path, records each
 * request as "GET path", redirects the paths listed in moved, and lets a test hold a path's answer
 * on a latch. setUp serves a three-segment HLS playlist whose bodies come from segment(i), so each
 * saved file can be compared byte for byte. Each test adds downloads or requests and then polls
 * with await, which advances the Robolectric main looper's clock and sleeps so worker threads can
 * move on. The shared listener writes state, error and progress callbacks into events as plain
 * strings that the tests search for.
 */
package com.cytavex.hss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.cytavex.hss.data.HSSError;
import com.cytavex.hss.data.Movie;
import com.cytavex.hss.downloads.HSSDownloadError;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;
import com.cytavex.hss.listeners.HSSDownloadListener;
import com.cytavex.tools.requests.Request;
import com.cytavex.tools.requests.RequestManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import hssbackend.HssBackend;

/**
 * The download manager's jobs, from an agent behind the licence check (test side only): clear HLS
 * and progressive downloads from a loopback server, listing, pausing, resuming, deleting, a
 * missing stream, a restart, and protected content the licence server refuses.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HSSDownloadManagerTest {
    private Application app;
    private MediaServer media;
    private HssBackend backend;
    private HSSDownloadManager manager;
    /**
     * A copy-on-write list, so the test thread can search it while callbacks append to it,
     * whichever thread the manager reports on.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Each callback appends a string of the form "id STATE", "id error type" or "id progress
     * bytes", and tests look for those exact strings. Status changes are not recorded.
     */
    private final HSSDownloadListener listener = new HSSDownloadListener() {
        @Override public void onDownloadStateChanged(HSSDownload download, HSSDownloadState state) {
            events.add(download.getId() + " " + state);
        }
        @Override public void onDownloadStatusChanged(HSSDownload download, HSSDownloadStatus status) { }
        @Override public void onDownloadErrorChanged(HSSDownload download, HSSDownloadError error) {
            // A cleared error is recorded as "id error null".
            events.add(download.getId() + " error " + (error != null ? error.type : null));
        }
        @Override public void onDownloadProgressChanged(HSSDownload download, long downloaded, long size, double percent) {
            events.add(download.getId() + " progress " + downloaded);
        }
    };

    /**
     * Segment i is 4000 + i bytes long, and byte j holds (i * 31 + j) truncated to a byte. For
     * example, segment(1) is 4001 bytes starting 31, 32, 33. No two segments share a length, so a
     * file holding the wrong segment fails assertArrayEquals.
     */
    static byte[] segment(int i) {
        byte[] data = new byte[4000 + i];
        for (int j = 0; j < data.length; j++) data[j] = (byte) (i * 31 + j);
        return data;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        media = new MediaServer();
        // A finished playlist (ENDLIST) of three 4-second segments named relative to the playlist,
        // so they resolve to /hls/seg0.ts to /hls/seg2.ts.
        media.bodies.put("/hls/index.m3u8", ("#EXTM3U\n#EXT-X-TARGETDURATION:4\n"
                + "#EXTINF:4.0,\nseg0.ts\n#EXTINF:4.0,\nseg1.ts\n#EXTINF:4.0,\nseg2.ts\n#EXT-X-ENDLIST\n").getBytes());
        for (int i = 0; i < 3; i++) media.bodies.put("/hls/seg" + i + ".ts", segment(i));
        // The back end is built from the shared data folder before the agent starts, and the
        // manager is taken from the agent only after the start.
        backend = new HssBackend(Paths.get("stubs/hss-backend/data"));
        LicensedAgent.start(app, backend);
        manager = HSSAgent.getDownloadManager();
        manager.registerDownloadListener(listener);
    }

    @After
    public void tearDown() {
        // Forgetting the singletons makes the next test's LicensedAgent.start build a fresh agent
        // and manager instead of reusing this one.
        media.close();
        LicensedAgent.forgetSingletons();
        backend.close();
    }

    /**
     * Runs the main looper, with the clock (the manager's delayed messages wait on it), until the
     * condition holds.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // A 20-second wall-clock limit. Each turn moves the looper clock 50 ms so delayed messages
        // fire, then sleeps 10 ms of real time for the network threads.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private HSSDownload awaitState(long id, HSSDownloadState state) throws InterruptedException {
        // The null check keeps the condition false while the id is unknown, or after the download
        // has been removed.
        await(() -> manager.getDownload(id) != null && manager.getDownload(id).getState() == state);
        return manager.getDownload(id);
    }

    @Test
    public void aClearHlsStreamIsDownloadedToDone() throws Exception {
        // The final false adds the download running (the paused tests pass true), and 0 sets no
        // wi-fi-only rule (the mobile-network test passes 1).
        long id = manager.addDownload(media.url("/hls/index.m3u8"), null, null, null, 0, false);
        HSSDownload download = awaitState(id, HSSDownloadState.DONE);

        for (int i = 0; i < 3; i++) {
            // Saved segments are named seg_<playlist index>_<segment index>, and a plain media
            // playlist is playlist 0.
            assertArrayEquals(segment(i), Files.readAllBytes(new File(download.getDownloadFolder(), "seg_0_" + i).toPath()));
        }
        assertTrue(new File(download.getDownloadFolder(), "pl_0").exists());
        assertEquals(HSSDownloadStatus.STATUS_FINISHED, download.getStatus());
        // The event list is the failure message, so a wrong order shows every event that was
        // recorded.
        assertTrue(events.toString(), events.indexOf(id + " RUNNING") < events.indexOf(id + " DONE"));
        // The protection check of the first segment may end just after the last segment.
        await(() -> manager.canStartPlayingDownload(id));
        // Progress is reported at most every 500 ms; the last report has every byte served.
        long served = segment(0).length + segment(1).length + segment(2).length;
        // served is 4000 + 4001 + 4002 = 12003 bytes, so the test waits for a progress event
        // reporting exactly 12003.
        await(() -> events.contains(id + " progress " + served));
        assertEquals(served, download.getBytesDownloaded());
    }

    @Test
    public void aSegmentMovedToARelativeAddressIsDownloaded() throws Exception {
        media.bodies.put("/hls/moved/seg1.ts", segment(1));
        // The redirect target is relative, so it resolves against /hls/seg1.ts to
        // /hls/moved/seg1.ts, which the request log must show.
        media.moved.put("/hls/seg1.ts", "moved/seg1.ts");
        long id = manager.addDownload(media.url("/hls/index.m3u8"), null, null, null, 0, false);
        HSSDownload download = awaitState(id, HSSDownloadState.DONE);

        assertTrue(media.requests.contains("GET /hls/moved/seg1.ts"));
        assertArrayEquals(segment(1), Files.readAllBytes(new File(download.getDownloadFolder(), "seg_0_1").toPath()));
    }

    @Test
    public void aRequestRedirectedInALoopEndsInError() throws Exception {
        // /loop.mp4 redirects to itself, so following the redirect never reaches a body.
        media.moved.put("/loop.mp4", "/loop.mp4");
        RequestManager requests = RequestManager.getInstance();
        File folder = new File(app.getFilesDir(), "loop");
        // without a redirection listener, and with the manager's, which lets every redirect through
        for (boolean withListeners : new boolean[] {false, true}) {
            // The request writes into the loop folder under the name m. The boolean chooses
            // whether the manager's listeners are attached.
            int id = requests.addRequest("m", media.url("/loop.mp4"), Request.HTTP_GET_REQUEST, null, 2,
                    new HSSDownloadRequestSettings(app, 0, folder.getPath(), false, false, false), withListeners, null);
            // The Request is taken before it finishes, because the manager drops it from the
            // requests map when it ends.
            Request request = requests.requests.get(id);
            await(() -> !requests.requests.containsKey(id));
            assertEquals(Request.STATUS_ERROR, request.getRequestStatus());
        }
    }

    @Test
    public void aMainFileResumesFromItsPartialCopy() throws Exception {
        // half of the file is on disk, so the 206 answer is as long as the partial copy
        media.bodies.put("/video.mp4", segment(0));
        File folder = new File(app.getFilesDir(), "resumed");
        folder.mkdirs();
        // The partial copy is the first 2000 of the 4000 bytes, written under the name the request
        // saves to. The result must equal the whole body, so the resumed part is appended once,
        // neither repeated nor starting over.
        Files.write(new File(folder, "m").toPath(), Arrays.copyOf(segment(0), 2000));
        RequestManager requests = RequestManager.getInstance();
        int id = requests.addRequest("m", media.url("/video.mp4"), Request.HTTP_GET_REQUEST, null, 2,
                new HSSDownloadRequestSettings(app, 0, folder.getPath(), false, false, false), false, null);
        await(() -> !requests.requests.containsKey(id));

        assertArrayEquals(segment(0), Files.readAllBytes(new File(folder, "m").toPath()));
    }

    @Test
    public void downloadsAreListedPausedResumedAndDeleted() throws Exception {
        // Added paused and left paused until the end, so it shows in the unfinished lists
        // throughout.
        long paused = manager.addDownload(media.url("/hls/index.m3u8"), null, null, null, 0, true);
        media.bodies.put("/other/index.m3u8", "#EXTM3U\n#EXTINF:4.0,\na.ts\n#EXTINF:4.0,\nb.ts\n#EXT-X-ENDLIST\n".getBytes());
        media.bodies.put("/other/a.ts", segment(7));
        media.bodies.put("/other/b.ts", segment(8));
        CountDownLatch gate = new CountDownLatch(1);
        // The answer for b.ts is held on the latch, so the second download is still mid-transfer
        // when it is paused.
        media.held.put("/other/b.ts", gate);
        long running = manager.addDownload(media.url("/other/index.m3u8"), null, null, null, 0, false);
        await(() -> media.requests.contains("GET /other/b.ts"));

        manager.pauseDownload(running);
        awaitState(running, HSSDownloadState.PAUSED);
        // The latch is released only once PAUSED is reached, so the held answer cannot finish the
        // download first.
        gate.countDown();
        assertEquals(2, manager.getAllDownloads().size());
        // Downloads are listed in the order they were added: the paused one, added first, is at
        // index 0.
        assertEquals(paused, manager.getAllDownloads().get(0).getId());
        assertEquals(2, manager.getUnfinishedDownloadsCount());
        assertTrue(manager.getCompletedDownloads().isEmpty());

        manager.unpauseDownload(running);
        HSSDownload done = awaitState(running, HSSDownloadState.DONE);
        // The second playlist's segment b.ts is saved as seg_0_1 and holds segment(8) in full
        // after the resume.
        assertArrayEquals(segment(8), Files.readAllBytes(new File(done.getDownloadFolder(), "seg_0_1").toPath()));
        assertEquals(running, manager.getCompletedDownloads().get(0).getId());
        assertEquals(paused, manager.getUnfinishedDownloads().get(0).getId());

        // The folder is read before deleting, because getDownload returns null afterwards.
        File folder = new File(done.getDownloadFolder());
        manager.deleteDownload(running);
        // Deletion is asynchronous, and its end is the REMOVED state event.
        await(() -> events.contains(running + " REMOVED"));
        assertFalse(folder.exists());
        assertNull(manager.getDownload(running));
        assertEquals(1, manager.getAllDownloads().size());

        // The download paused from the start still completes once unpaused, unaffected by the
        // other download's deletion.
        manager.unpauseDownload(paused);
        awaitState(paused, HSSDownloadState.DONE);
    }

    @Test
    public void aMissingStreamEndsInError() throws Exception {
        // No body is registered under /gone, so the server answers the manifest with 404.
        long id = manager.addDownload(media.url("/gone/index.m3u8"), null, null, null, 0, false);
        await(() -> manager.getDownload(id).getError() != null);
        HSSDownload download = manager.getDownload(id);
        assertEquals("manifest", download.getError().details.get("step"));
        // The HTTP status in the error details is a Long, hence 404L.
        assertEquals(404L, download.getError().details.get("http_status"));
        // the manifest was asked three times before the download gave up
        assertEquals(3, media.requests.stream().filter(r -> r.equals("GET /gone/index.m3u8")).count());
        // The error is also reported to listeners, with the same type the download holds.
        await(() -> events.contains(id + " error " + download.getError().type));
    }

    @Test
    public void downloadsAreKeptAcrossARestart() throws Exception {
        long done = manager.addDownload(media.url("/hls/index.m3u8"), null, null, null, 0, false);
        long paused = manager.addDownload(media.url("/hls/index.m3u8"), null, null, null, 0, true);
        awaitState(done, HSSDownloadState.DONE);
        // the manager saves its downloads and a download's playlists at most every second or so
        for (int i = 0; i < 30; i++) {
            // Thirty 100 ms steps give 3 seconds of looper time for the delayed saves.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }

        // A second manager on the same application and agent reads back what the first one saved.
        HSSDownloadManager restarted = new HSSDownloadManager(app, HSSAgent.instance);
        List<HSSDownload> downloads = restarted.getAllDownloads();
        assertEquals(2, downloads.size());
        assertEquals(HSSDownloadState.DONE, restarted.getDownload(done).getState());
        assertEquals(HSSDownloadState.PAUSED, restarted.getDownload(paused).getState());
        // the playlists saved with the download are read back
        restarted.loadPlaylists(restarted.getDownload(done));
        assertEquals(3, restarted.getDownload(done).getPlaylists().get(0).segments.size());
        // a pls file holding a type the manager never writes is not read: its backup is
        HSSDownload download = restarted.getDownload(done);
        // The pls file is overwritten with an ArrayList holding a Date, followed by null.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(download.getDownloadFolder(), "pls")))) {
            out.writeObject(new ArrayList<>(List.of(new Date(0))));
            out.writeObject(null);
        }
        // The in-memory playlists are cleared, so the next loadPlaylists must read them from disk.
        download.setPlaylists(null);
        restarted.loadPlaylists(download);
        // Still three segments, read from the backup rather than from the overwritten pls.
        assertEquals(3, download.getPlaylists().get(0).segments.size());
    }

    @Test
    public void aTokenDownloadAddedRightAfterARestartKeepsTheSavedDownloads() throws Exception {
        long saved = manager.addDownload(media.url("/hls/index.m3u8"), null, null, null, 0, true);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }

        HSSDownloadManager restarted = new HSSDownloadManager(app, HSSAgent.instance);
        // The new id must follow the saved one (saved + 1) rather than restart, and the saved
        // download must still be listed beside the new one.
        long added = restarted.addDownload("0123", true);
        assertEquals(saved + 1, added);
        assertEquals(2, restarted.getAllDownloads().size());
    }

    @Test
    @Config(shadows = ShadowWidevineDevice.class)
    public void protectedContentIsRefusedByTheLicenceServer() throws Exception {
        // a Widevine PSSH box in the first segment
        byte[] pssh = ByteBuffer.allocate(48).putInt(48).put("pssh".getBytes()).putInt(0)
                .putLong(0xEDEF8BA979D64ACEL).putLong(0xA3C827DCD51D21EDL).putInt(16).put("widevine-kid-001".getBytes()).array();
        // The first segment's body is the PSSH box followed by 100 zero bytes, because
        // ByteBuffer.allocate fills the buffer with zeros.
        media.bodies.put("/hls/seg0.ts", ByteBuffer.allocate(pssh.length + 100).put(pssh).array());
        String licenceUrl = backend.url() + "/license";
        // The licence URL is the back end's /license path, and the error details must report that
        // same URL.
        long id = manager.addDownload(media.url("/hls/index.m3u8"), licenceUrl, null, null, 0, false);

        await(() -> manager.getDownload(id).getError() != null);
        HSSDownload download = manager.getDownload(id);
        assertTrue(download.isProtected());
        // The test expects error type 20, with step "license" and the licence server's 403 in the
        // details, and expects property 8192 not to be set on the download.
        assertEquals(20, download.getError().type);
        assertEquals("license", download.getError().details.get("step"));
        assertEquals(licenceUrl, download.getError().details.get("url"));
        assertEquals(403L, download.getError().details.get("http_status"));
        assertFalse(download.hasProperty(8192L));
    }

    @Test
    public void aTokenDownloadGetsItsRightsFromTheBackEnd() throws Exception {
        // The hss.media property is pointed at the loopback server's root, and the token
        // download's main URL is then expected on that server.
        System.setProperty("hss.media", media.url(""));
        List<String> tokens = new CopyOnWriteArrayList<>();
        // Only the token callback records anything. The other callbacks are left empty because
        // this test doesn't use them.
        HSSServiceManager.getInstance().registerListener(new HSSServiceListener() {
            @Override public void onCatalogReceived(ArrayList<Movie> movies, HSSError error) { }
            @Override public void onHSSTokenReceived(String contentId, String token, HSSError error) { tokens.add(token); }
            @Override public void onRegisterDeviceResult(int result, HSSError error) { }
            @Override public void onActivateDeviceResult(int result, HSSError error, String[] devices, String right) { }
            @Override public void onDeactivateDeviceResult(int result, HSSError error, String right) { }
            @Override public void onDeactivateAndActivateDeviceResult(int result, HSSError error, String[] devices, String right) { }
            @Override public void onHeartBitComplete(long timestamp, int result, HSSError error, String info) { }
        });
        HSSServiceManager.getInstance().getTokenForContent("m-42", null, null, null, null, null, null);
        await(() -> !tokens.isEmpty());

        // The two-argument addDownload takes the token in place of a URL, and the manager fetches
        // the stream's address and rights for it.
        long id = manager.addDownload(tokens.get(0), false);
        HSSDownload download = awaitState(id, HSSDownloadState.DONE);
        assertEquals(media.url("/hls/index.m3u8"), download.getMainUrl());
        assertArrayEquals(segment(2), Files.readAllBytes(new File(download.getDownloadFolder(), "seg_0_2").toPath()));

        // the back end answers a token it did not give as expired: the download is removed
        long refused = manager.addDownload("0123", false);
        // The refused download ends as a REMOVED event and is no longer known to the manager.
        await(() -> events.contains(refused + " REMOVED"));
        assertNull(manager.getDownload(refused));
    }

    @Test
    public void aWifiOnlyDownloadWaitsOnAMobileNetwork() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The active network is set to a connected mobile network of type LTE.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // The 1 here makes the download wi-fi only, unlike the 0 used elsewhere.
        long id = manager.addDownload(media.url("/hls/index.m3u8"), null, null, null, 1, false);
        // Two seconds of looper time. The download must still be WAITING, and the server must have
        // had no request at all.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(HSSDownloadState.WAITING, manager.getDownload(id).getState());
        assertTrue(media.requests.isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // After the switch to wi-fi, a connectivity broadcast lets the manager see the new network
        // and start the waiting download.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitState(id, HSSDownloadState.DONE);
    }

    @Test
    public void aDashStreamIsDownloadedFromItsSegmentTemplate() throws Exception {
        // The template duration is 4000 at timescale 1000, so each segment lasts 4 s. An 8 s
        // presentation gives 2 media segments, numbered from 1, plus the init segment: 3 in all.
        // $RepresentationID$ becomes v1, so the paths are v1/init.mp4, v1/1.m4s and v1/2.m4s.
        media.bodies.put("/dash/manifest.mpd", ("<?xml version=\"1.0\"?>\n"
                + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" mediaPresentationDuration=\"PT8S\">"
                + "<Period><AdaptationSet contentType=\"video\" mimeType=\"video/mp4\">"
                + "<SegmentTemplate initialization=\"$RepresentationID$/init.mp4\" media=\"$RepresentationID$/$Number$.m4s\""
                + " startNumber=\"1\" timescale=\"1000\" duration=\"4000\"/>"
                + "<Representation id=\"v1\" bandwidth=\"100000\" width=\"320\" height=\"180\"/>"
                + "</AdaptationSet></Period></MPD>").getBytes());
        media.bodies.put("/dash/v1/init.mp4", segment(0));
        media.bodies.put("/dash/v1/1.m4s", segment(1));
        media.bodies.put("/dash/v1/2.m4s", segment(2));
        long id = manager.addDownload(media.url("/dash/manifest.mpd"), null, null, null, 0, false);
        HSSDownload download = awaitState(id, HSSDownloadState.DONE);

        // The representation is the second playlist, and its files are named with its globalIndex,
        // not a fixed 0.
        HSSDownloadPlaylist representation = download.getPlaylists().get(1);
        assertEquals(3, representation.segments.size());
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(segment(i), Files.readAllBytes(new File(download.getDownloadFolder(),
                    "seg_" + representation.globalIndex + "_" + i).toPath()));
        }
    }

    @Test
    public void aDashRepresentationInOneFileIsDownloadedFromItsBaseUrl() throws Exception {
        // There is no segment template here, only a BaseURL, so the representation is one file
        // taken as a single segment.
        media.bodies.put("/dash/single.mpd", ("<?xml version=\"1.0\"?>\n"
                + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" mediaPresentationDuration=\"PT8S\">"
                + "<Period><AdaptationSet contentType=\"video\" mimeType=\"video/mp4\">"
                + "<Representation id=\"v1\" bandwidth=\"100000\" width=\"320\" height=\"180\">"
                + "<BaseURL>v1/movie.mp4</BaseURL></Representation>"
                + "</AdaptationSet></Period></MPD>").getBytes());
        media.bodies.put("/dash/v1/movie.mp4", segment(5));
        long id = manager.addDownload(media.url("/dash/single.mpd"), null, null, null, 0, false);
        HSSDownload download = awaitState(id, HSSDownloadState.DONE);

        HSSDownloadPlaylist representation = download.getPlaylists().get(1);
        assertEquals(1, representation.segments.size());
        assertArrayEquals(segment(5), Files.readAllBytes(new File(download.getDownloadFolder(),
                "seg_" + representation.globalIndex + "_0").toPath()));
    }

    @Test
    public void aMasterPlaylistsVariantIsDownloaded() throws Exception {
        // A master playlist with a single variant whose relative URI resolves to /hls/index.m3u8,
        // the same three-segment playlist as in setUp.
        media.bodies.put("/hls/master.m3u8", ("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=200000,RESOLUTION=320x180\n"
                + "index.m3u8\n").getBytes());
        long id = manager.addDownload(media.url("/hls/master.m3u8"), null, null, null, 0, false);
        HSSDownload download = awaitState(id, HSSDownloadState.DONE);

        HSSDownloadPlaylist variant = download.getPlaylists().get(1);
        assertEquals(media.url("/hls/index.m3u8"), variant.url);
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(segment(i), Files.readAllBytes(new File(download.getDownloadFolder(),
                    "seg_" + variant.globalIndex + "_" + i).toPath()));
        }
    }
}
