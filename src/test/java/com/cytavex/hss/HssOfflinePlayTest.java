/*
 * Checks that the player's cache feature plays a finished download from its files without the
 * network, and streams content that no download holds. Each test starts a loopback media server
 * with a 30-second mkv at /movie.mkv, a back end read from stubs/hss-backend/data and a licensed
 * agent. Teardown takes all three down again. play builds a SimpleMltPlayer whose listener records
 * each ready state, then prepares a stream for the server's URL. awaitPlaying polls until that
 * record holds STATE_READY_PLAYING. The server's request log then shows whether playback touched
 * the network.
 */
package com.cytavex.hss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.cytavex.hss.downloads.HSSDownloadState;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import hssbackend.HssBackend;

import tv.molotov.android.player.TestMedia;
import tv.molotov.android.player.config.MltPlayerConfig;
import tv.molotov.android.player.data.MltTrack;
import tv.molotov.android.player.data.StreamData;
import tv.molotov.android.player.download.DownloadData;
import tv.molotov.android.player.mltplayer.MltPlayerStateListener;
import tv.molotov.android.player.mltplayer.SimpleMltPlayer;
import tv.molotov.android.player.states.MltPlayerState;
import tv.molotov.android.player.utils.HSSDownloadKt;
import tv.molotov.android.player.view.MltPlayerView;
import tv.molotov.android.player.view.MltProgressionDelegate;

/**
 * The Molotov player's cache feature on an agent behind the licence check (test side only): a
 * download of the content plays from its files through HSSExoCache once the network is gone;
 * content no download holds streams from the network.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HssOfflinePlayTest {
    private Application app;
    private MediaServer media;
    private HssBackend backend;
    /**
     * Written by the player's state listener and read by the polling in awaitPlaying;
     * CopyOnWriteArrayList lets both use it without a lock.
     */
    private final List<Integer> ready = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        media = new MediaServer();
        media.bodies.put("/movie.mkv", TestMedia.mkv(30, "fre"));
        backend = new HssBackend(Paths.get("stubs/hss-backend/data"));
        // The back end must exist first, because start points the SDK at its URL and trusts its
        // key store.
        LicensedAgent.start(app, backend);
    }

    @After
    public void tearDown() {
        media.close();
        // Shutting the singletons down before the back end stops a download pass from this test
        // reaching the next test's manager.
        LicensedAgent.forgetSingletons();
        backend.close();
    }

    private SimpleMltPlayer play(String contentId) {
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
        // The content id is what ties the stream to a download: the first test marks its download
        // "content-1", and the second asks for "content-2", which no download holds.
        DownloadData data = new DownloadData(contentId, media.url("/movie.mkv"), "mkv", null,
                -1, 0f, -1L, "{}", "", 0L, 0L, 0L, 0L);
        // No Youbora configuration: not a TV, so the cache feature is on.
        SimpleMltPlayer player = new SimpleMltPlayer.Builder(app, new MltPlayerView(app))
                .setPlayerConfig(new MltPlayerConfig(false, null, null))
                .setPlayerStateListener(listener)
                .build();
        // prepare starts loading; readiness comes back only through the listener's ready states.
        player.prepare(new StreamData(Uri.parse(media.url("/movie.mkv")), data, null,
                0, 30000, 30000, Collections.emptyList(), null));
        return player;
    }

    private void awaitPlaying() throws InterruptedException {
        HSSDownloadManagerTest.await(() -> ready.contains(MltPlayerState.STATE_READY_PLAYING));
    }

    @Test
    public void aCompletedDownloadPlaysWithTheNetworkGone() throws Exception {
        HSSDownloadManager manager = HSSAgent.getDownloadManager();
        // Downloads the same URL the player will ask for, so the finished files are the whole
        // movie.
        long id = manager.addDownload(media.url("/movie.mkv"), null, null, null, 0, false);
        HSSDownloadManagerTest.await(() -> manager.getDownload(id).getState() == HSSDownloadState.DONE);
        // The content id has to be on the download before play, or the player has nothing to match
        // it against.
        HSSDownloadKt.setContentId(manager.getDownload(id), "content-1");
        // Closing the server and clearing its log means any entry seen later came from playback;
        // an empty log proves every byte came from the downloaded files.
        media.close();
        media.requests.clear();

        SimpleMltPlayer player = play("content-1");
        awaitPlaying();
        assertTrue(media.requests.isEmpty());
        player.release();
    }

    @Test
    public void contentNoDownloadHoldsStreamsFromTheNetwork() throws Exception {
        // The manager must hold no download, so this content can only be found on the network.
        assertTrue(HSSAgent.getDownloadManager().getAllDownloads().isEmpty());
        SimpleMltPlayer player = play("content-2");
        awaitPlaying();
        // Log entries are "METHOD path", so this is the player's GET of the movie.
        assertTrue(media.requests.contains("GET /movie.mkv"));
        player.release();
    }
}
