/*
 * Checks that the player still plays a download when HSSAgent cannot initialise. It first confirms
 * the agent's state after a refused initialize: the call returns false with HSS_FAILED_NO_LICENSE,
 * leaves application.key in the files directory, reports not initialised and throws on
 * getDownloadManager. It then prepares a SimpleMltPlayer with a DownloadData pointing at an mkv on
 * a LicenceServer. It runs the main looper until the listener sees the playing state and checks
 * that the server was asked for the file.
 */
package tv.molotov.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.cytavex.hss.HSSAgent;
import com.cytavex.hss.HSSParams;
import com.cytavex.hss.handlers.HSSSecurityHandler;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.molotov.android.player.config.MltPlayerConfig;
import tv.molotov.android.player.data.MltTrack;
import tv.molotov.android.player.data.StreamData;
import tv.molotov.android.player.download.DownloadData;
import tv.molotov.android.player.mltplayer.MltPlayerStateListener;
import tv.molotov.android.player.mltplayer.SimpleMltPlayer;
import tv.molotov.android.player.states.MltPlayerState;
import tv.molotov.android.player.view.MltPlayerView;
import tv.molotov.android.player.view.MltProgressionDelegate;

/**
 * The HSS download cache behind the player's cache feature: HSSAgent's licence check (its native
 * stand-in) refuses, the agent stays uninitialised, and the player streams from the network.
 */
@RunWith(RobolectricTestRunner.class)
public class HssCacheTest {

    @Test
    public void withTheAgentRefusedTheDownloadPlaysFromTheNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The key bytes are written out as application.key even though initialisation fails, as
        // the next asserts check.
        assertFalse(HSSAgent.initialize(app, new HSSParams(), new HSSSecurityHandler() { }, "key".getBytes()));
        assertEquals(HSSAgent.HSS_FAILED_NO_LICENSE, HSSAgent.getInitializeFailedReason());
        assertTrue(new File(app.getFilesDir(), "application.key").exists());
        assertFalse(HSSAgent.isInitialized());
        assertThrows(IllegalStateException.class, HSSAgent::getDownloadManager);

        // A CopyOnWriteArrayList, so the polling loop below can read it while the listener adds to
        // it; only ready states are kept, as their sub-state codes.
        List<Integer> ready = new CopyOnWriteArrayList<>();
        MltPlayerStateListener listener = new MltPlayerStateListener() {
            @Override public void notifyPlayBackProgression(MltProgressionDelegate.MltProgression progression) { }
            @Override public void onMltPlayerStateChanged(MltPlayerState state) {
                if (state instanceof MltPlayerState.MltPlayerReadyState) {
                    ready.add(((MltPlayerState.MltPlayerReadyState) state).getCurrentReadyState());
                }
            }
            @Override public void notifyVolumeChanged(int volume) { }
            @Override public void notifyBrightnessChanged(int brightness) { }
            @Override public void notifyTrackChanged(MltTrack track) { }
        };
        // try-with-resources stops the server even when an assertion fails.
        try (LicenceServer server = new LicenceServer()) {
            server.bodies.put("/movie.mkv", TestMedia.mkv(30, "fre"));
            // Download data for content-1 whose uri is the served file, with the remaining fields
            // left empty or zero.
            DownloadData download = new DownloadData("content-1", server.url("/movie.mkv"), "mkv", null,
                    -1, 0f, -1L, "{}", "", 0L, 0L, 0L, 0L);
            // No Youbora configuration: not a TV, so the cache feature is on.
            SimpleMltPlayer player = new SimpleMltPlayer.Builder(app, new MltPlayerView(app))
                    .setPlayerConfig(new MltPlayerConfig(false, null, null))
                    .setPlayerStateListener(listener)
                    .build();
            // The stream window runs from 0 to 30000 ms, matching the 30-second file, with no
            // tracks and no preferred track.
            player.prepare(new StreamData(Uri.parse(server.url("/movie.mkv")), download, null,
                    0, 30000, 30000, Collections.emptyList(), null));
            // Polls for up to 20 seconds, advancing the main looper 10 ms at a time and sleeping 5
            // ms of real time so the player's background loading can progress.
            long end = System.currentTimeMillis() + 20000;
            while (!ready.contains(MltPlayerState.STATE_READY_PLAYING) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(5);
            }
            assertTrue(ready.contains(MltPlayerState.STATE_READY_PLAYING));
            // A non-empty request list shows that the file was fetched over the network.
            assertFalse(server.requests.isEmpty());
            player.release();
        }
    }
}
