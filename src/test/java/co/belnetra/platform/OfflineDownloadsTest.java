/*
 * Runs whole offline download scenarios on Robolectric. A Loopback server serves Media.mkv,
 * downloads are added through the tracker from PlatformStorage, and the test itself creates
 * DownloadService and starts it with each intent the platform sends. Listener callbacks are logged
 * as strings such as "changed movie QUEUED". await polls a condition while running the service and
 * the main looper, and fails after 20 seconds, printing that log. Static download state in
 * DownloadUtil, PlatformStorage and Platform is wiped by reflection before and after each test.
 * Each test therefore builds a fresh manager, cache and data source factory.
 */
package co.belnetra.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Looper;

import androidx.media3.datasource.cache.Cache;
import androidx.media3.exoplayer.offline.DownloadManager;

import co.belnetra.platform.common.BelnetraError;
import co.belnetra.platform.common.Download;
import co.belnetra.platform.common.DownloadServiceConditionsChangedListener;
import co.belnetra.platform.common.DownloadServiceRequirements;
import co.belnetra.platform.common.DownloadState;
import co.belnetra.platform.common.MediaItem;
import co.belnetra.platform.common.OfflineDownloadsListener;
import co.belnetra.platform.common.OfflineDownloadsMetadataEntry;
import co.belnetra.platform.common.OfflineDownloadsMetadataType;
import co.belnetra.platform.common.PlayerState;
import co.belnetra.platform.common.StreamType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Offline downloads through PlatformStorage's tracker and helper, of media served from loopback.
 * The download service is run by the test with each intent the platform starts it with.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by listener callbacks while await reads it with contains and stream. The
     * copy-on-write list lets those reads run while entries are added.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Loopback server;
    private OfflineDownloadsTracker tracker;
    private ServiceController<DownloadService> service;
    /**
     * Grows with every startCommand in a test, so each start gets a distinct id.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        // Clears state a previous test or test class may have left behind, before anything is
        // initialized.
        resetDownloads();
        // The device is online: its network has validated internet access.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Set before Platform.initialize and before any download, so the network already counts as
        // validated when downloads start.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        Platform.initialize(app);
        server = new Loopback();
        server.bodies.put("/movie.mkv", Media.mkv(4));
        tracker = PlatformStorage.getOfflineDownloadsTracker();
        tracker.addListener(new OfflineDownloadsListener() {
            // Tests match these strings exactly: "progress <id> <STATE>", "changed <id> <STATE>"
            // plus " <error id>" when there is an error, and "removed <id>".
            @Override public void onDownloadProgress(Download download) { events.add("progress " + download.getId() + " " + download.getState()); }
            @Override public void onDownloadContentLengthChanged(Download download) { }
            @Override public void onDownloadChanged(Download download, BelnetraError error) {
                events.add("changed " + download.getId() + " " + download.getState() + (error == null ? "" : " " + error.getId()));
            }
            @Override public void onDownloadRemoved(Download download, BelnetraError error) { events.add("removed " + download.getId()); }
        });
    }

    @After
    public void tearDown() throws Exception {
        // The service goes first, so nothing is running while the server closes and the statics
        // are cleared.
        if (service != null) service.destroy();
        server.close();
        resetDownloads();
    }

    /** The process-wide download objects are released and forgotten, so each test starts anew. */
    private static void resetDownloads() throws Exception {
        // The fields are looked up by name, so renaming them in DownloadUtil makes
        // getDeclaredField throw NoSuchFieldException here.
        Field manager = DownloadUtil.class.getDeclaredField("downloadManager");
        Field cache = DownloadUtil.class.getDeclaredField("downloadCache");
        manager.setAccessible(true);
        cache.setAccessible(true);
        try {
            if (manager.get(null) != null) ((DownloadManager) manager.get(null)).release();
        } catch (IllegalArgumentException e) {
            // Made for an earlier test's application (TucanoApplication.onCreate starts the
            // download service), whose receivers went with it.
        }
        // Both objects are released before their fields are nulled below, so the next
        // initialization does not create new ones beside still-open instances.
        if (cache.get(null) != null) ((Cache) cache.get(null)).release();
        for (Class<?> type : new Class<?>[]{DownloadUtil.class, PlatformStorage.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Sets every static non-final field of both classes to null. A static primitive
                // field would make set(null, null) throw IllegalArgumentException.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Only this one field of Platform is cleared. Its other statics keep their values across
        // tests.
        Field dataSourceFactory = Platform.class.getDeclaredField("dataSourceFactory");
        dataSourceFactory.setAccessible(true);
        dataSourceFactory.set(null, null);
        // Listeners and helpers held statically by DownloadService are dropped, so a previous
        // test's tracker or helper gets no more events.
        DownloadService.progressListeners.clear();
        DownloadService.clearDownloadManagerHelpers();
    }

    /** Runs the download service with each intent sent to it, then the main looper. */
    private void runService() {
        Intent intent;
        // getNextStartedService takes the next queued start intent, and the loop drains them all.
        // The first intent also creates the service, so a test has one instance, destroyed in
        // tearDown.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(DownloadService.class, intent).create();
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // Under Robolectric, work posted to the main looper runs only when the looper is idled, so
        // callbacks posted there wait for this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        // A wall-clock deadline. The 5 ms sleep gives the download threads time between rounds.
        // The final assert checks the condition once more, so success on the last check still
        // passes.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            runService();
            Thread.sleep(5);
        }
        assertTrue("timed out waiting for " + what + " " + events, condition.getAsBoolean());
    }

    private void download(String id) {
        // No extra data, just the served file as StreamType.OTHER under the given id.
        tracker.addDownload(id, new MediaItem(server.url("/movie.mkv"), StreamType.OTHER, new ArrayList<>()), null, null, null, new ArrayList<>());
    }

    private void downloadCompleted(String id) throws InterruptedException {
        download(id);
        await(id + " completed", () -> events.contains("changed " + id + " COMPLETED"));
    }

    @Test
    public void addedDownloadIsFollowedToCompletedWithItsProgress() throws Exception {
        // Set before the download starts. It is checked at the end on the service's foreground
        // notification.
        PlatformStorage.getDownloadServiceHelper().setDownloadIcon(android.R.drawable.star_on);
        downloadCompleted("movie");

        // QUEUED then DOWNLOADING must be the first two events. COMPLETED must be the last, so no
        // event may follow completion.
        assertEquals(List.of("changed movie QUEUED", "changed movie DOWNLOADING"), events.subList(0, 2));
        assertTrue(events.contains("progress movie DOWNLOADING"));
        assertEquals(events.size() - 1, events.indexOf("changed movie COMPLETED"));
        Download download = tracker.getDownload("movie");
        assertEquals(DownloadState.COMPLETED, download.getState());
        // Media.mkv is deterministic, so building it again gives the length of the served file.
        assertEquals(Media.mkv(4).length, download.getDownloadProgress().getBytesDownloaded());
        assertEquals(100f, download.getDownloadProgress().getPercentDownloaded(), 0.01f);
        assertEquals(android.R.drawable.star_on,
                shadowOf(service.get()).getLastForegroundNotification().getSmallIcon().getResId());
    }

    @Test
    public void downloadsAreListedAndRemovedOneAndAll() throws Exception {
        downloadCompleted("first");
        downloadCompleted("second");
        // Metadata on "first" lets the removal below check that the metadata goes with the
        // download.
        tracker.addMetadataForDownload("first", "poster", OfflineDownloadsMetadataType.IMAGE, "", new byte[]{1});
        List<String> ids = new ArrayList<>();
        for (Download download : tracker.getAllDownloads()) ids.add(download.getId());
        // Sorted, since the order of getAllDownloads is not part of what is checked.
        assertEquals(List.of("first", "second"), ids.stream().sorted().toList());
        assertNull(tracker.getDownload("unknown"));

        tracker.removeDownload("first");
        await("first removed", () -> events.contains("removed first"));
        assertNull(tracker.getDownload("first"));
        // null, not an empty list, once the download and its metadata are gone.
        assertNull(tracker.listMetadataIdsForDownload("first"));
        assertEquals(1, tracker.getAllDownloads().size());

        tracker.removeAllDownloads();
        // Only "second" is left, so its removal event marks the end of removeAllDownloads.
        await("second removed", () -> events.contains("removed second"));
        assertTrue(tracker.getAllDownloads().isEmpty());
    }

    @Test
    public void metadataLivesBesideTheDownloadIndex() throws Exception {
        downloadCompleted("movie");
        tracker.addMetadataForDownload("movie", "poster", OfflineDownloadsMetadataType.IMAGE, "poster.png", new byte[]{1, 2});
        tracker.addMetadataForDownload("movie", "title", OfflineDownloadsMetadataType.STRING, "", "Le film".getBytes());

        // A new process opens the same database: both the download and its metadata are there.
        resetDownloads();
        // Re-initializing rebuilds the statics from storage. The tracker must be fetched again,
        // because the old reference belonged to the cleared state.
        Platform.initialize(app);
        tracker = PlatformStorage.getOfflineDownloadsTracker();
        assertEquals(DownloadState.COMPLETED, tracker.getDownload("movie").getState());
        List<OfflineDownloadsMetadataEntry> entries = tracker.listMetadataIdsForDownload("movie");
        assertEquals(2, entries.size());
        // Entries come back in the order they were added: poster, then title.
        assertEquals("poster", entries.get(0).getId());
        assertEquals(OfflineDownloadsMetadataType.IMAGE, entries.get(0).getType());
        assertEquals("poster.png", entries.get(0).getExtraInfo());
        assertEquals(OfflineDownloadsMetadataType.STRING, entries.get(1).getType());
        assertArrayEquals("Le film".getBytes(), tracker.getMetadataRawData("movie", "title"));
        // An unknown metadata id gives null, and so does the list for an unknown download.
        assertNull(tracker.getMetadataRawData("movie", "artwork"));
        assertNull(tracker.listMetadataIdsForDownload("other"));
    }

    @Test
    public void helperPausesResumesAndSetsRequirements() throws Exception {
        DownloadServiceHelper helper = PlatformStorage.getDownloadServiceHelper();
        List<String> conditions = new CopyOnWriteArrayList<>();
        helper.addConditionsChangedListener(new DownloadServiceConditionsChangedListener() {
            @Override public void onDownloadsPausedChanged(boolean downloadsPaused) { conditions.add("paused " + downloadsPaused); }
            @Override public void onRequirementsStateChanged(int currentRequirements, int requirementsNotMet) {
                conditions.add("requirements " + currentRequirements + " not met " + requirementsNotMet);
            }
        });
        // Each helper call reaches the service as an intent, so the conditions listener only hears
        // of it after runService. The start reports "paused false" and the pause reports "paused
        // true".
        helper.start();
        runService();
        helper.pauseDownloads();
        runService();
        assertEquals(List.of("paused false", "paused true"), conditions);
        download("movie");
        await("queued", () -> events.contains("changed movie QUEUED"));
        // Gives a paused manager time to start the download if it were going to. The state must
        // still be QUEUED afterwards.
        Thread.sleep(200);
        runService();
        assertEquals(DownloadState.QUEUED, tracker.getDownload("movie").getState());

        // Charging, not yet met, holds the download back once it is resumed.
        helper.setRequirements(DownloadServiceRequirements.DEVICE_CHARGING);
        helper.resumeDownloads();
        runService();
        // DEVICE_CHARGING is 8 in the expected strings, and all of it is unmet while the device is
        // not charging. The requirements change is reported before the resume.
        assertEquals(List.of("paused false", "paused true", "requirements 8 not met 8", "paused false"), conditions);
        assertEquals(DownloadState.QUEUED, tracker.getDownload("movie").getState());

        // The sticky battery intent supplies the charging status, and the power-connected
        // broadcast prompts the requirement to be checked again.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        await("completed", () -> events.contains("changed movie COMPLETED"));
        // Once charging, nothing is unmet, so the held download runs to completion.
        assertTrue(conditions.contains("requirements 8 not met 0"));
    }

    @Test
    public void downloadFailingOnTheServerReportsItsError() throws Exception {
        // With no retries, the first failed request fails the download at once.
        DownloadUtil.getDownloadManager(app).setMinRetryCount(0);
        PlatformStorage.getDownloadServiceHelper().pauseDownloads();
        download("movie");
        await("queued", () -> events.contains("changed movie QUEUED"));
        // Removed while the download waits, paused, so the first request gets the server's 404.
        server.bodies.remove("/movie.mkv");
        PlatformStorage.getDownloadServiceHelper().resumeDownloads();
        await("failed", () -> events.stream().anyMatch(e -> e.startsWith("changed movie FAILED")));
        // The error id takes the form "class " followed by the exception's class name.
        assertTrue(events.contains("changed movie FAILED class androidx.media3.datasource.HttpDataSource$InvalidResponseCodeException"));
        assertEquals(DownloadState.FAILED, tracker.getDownload("movie").getState());
    }

    @Test
    public void downloadWhoseMediaCannotBePreparedReportsItsError() throws Exception {
        // /gone.mpd has no entry on the server, so the DASH manifest request gets a 404.
        tracker.addDownload("gone", new MediaItem(server.url("/gone.mpd"), StreamType.DASH, new ArrayList<>()), null, null, null, new ArrayList<>());
        // The manifest's loads are retried after delays on the device's clock, which the test moves on.
        await("failed", () -> {
            // Moves the main looper's clock forward 500 ms each round, so the retry delays run
            // out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return !events.isEmpty();
        });
        // Exactly one event: the failure comes while preparing the media, before any QUEUED event.
        assertEquals(List.of("changed gone FAILED class androidx.media3.datasource.HttpDataSource$InvalidResponseCodeException"), events);
    }

    @Test
    public void completedDownloadPlaysWithTheNetworkGone() throws Exception {
        downloadCompleted("movie");
        // Built before the server closes. Afterwards nothing answers at that URL, so playback can
        // only use the downloaded data.
        Stream stream = new Stream("movie", server.url("/movie.mkv"), StreamType.OTHER);
        server.close();

        Player player = new Player(app, new ActiveReporter());
        // Links the stream to the completed download "movie".
        stream.setDownloadId("movie");
        player.setSource(stream, new HashMap<>());
        player.prepare();
        player.play();
        // await also runs the service and the main looper, which the player's callbacks need
        // before PLAYING is reached.
        await("playing", () -> player.getNativePlayer().getState() == PlayerState.PLAYING);
        // 4000 ms, the length of the four-second file from Media.mkv(4).
        assertEquals(4000, player.getDuration());
        player.destroy();
    }
}
