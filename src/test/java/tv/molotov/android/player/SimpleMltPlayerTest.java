/*
 * Plays a 30-second mkv from a LicenceServer through SimpleMltPlayer and checks what its listener
 * hears. The listener turns each state into a string such as "ready N" or "failure N" and also
 * collects tracks and progressions. Tests drive the player and then use idleUntil, which advances
 * Robolectric's main looper, to wait for a given string. setUp builds a new server and player for
 * each test; each test releases its player itself, and tearDown stops the server.
 */
package tv.molotov.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.molotov.android.player.config.MltPlayerConfig;
import tv.molotov.android.player.data.MltTrack;
import tv.molotov.android.player.data.StreamData;
import tv.molotov.android.player.mltplayer.MltPlayerStateListener;
import tv.molotov.android.player.mltplayer.SimpleMltPlayer;
import tv.molotov.android.player.states.MltPlayerState;
import tv.molotov.android.player.view.MltPlayerView;
import tv.molotov.android.player.view.MltProgressionDelegate;

/** SimpleMltPlayer plays a file served from loopback and tells its listener what happens. */
@RunWith(RobolectricTestRunner.class)
public class SimpleMltPlayerTest {
    /**
     * States as text: "ready" or "failure" followed by the numeric sub-state, or "idle" for any
     * other state; timeout messages print the whole list.
     */
    final List<String> states = new CopyOnWriteArrayList<>();
    final List<MltProgressionDelegate.MltProgression> progressions = new CopyOnWriteArrayList<>();
    final List<MltTrack> tracks = new CopyOnWriteArrayList<>();
    LicenceServer server;
    SimpleMltPlayer player;

    /** Runs the main looper, moving the clock on by step each time, until the condition holds. */
    void idleUntil(String what, long step, BooleanSupplier condition) throws InterruptedException {
        // Gives up after 20 seconds of wall time, after which the final assert fails and lists the
        // states seen so far.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // idleFor runs main-looper tasks and moves Robolectric's clock on by step, while the
            // short sleep lets the player's real threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            Thread.sleep(5);
        }
        assertTrue("timed out waiting for " + what + " " + states, condition.getAsBoolean());
    }

    final MltPlayerStateListener listener = new MltPlayerStateListener() {
        @Override public void notifyPlayBackProgression(MltProgressionDelegate.MltProgression progression) {
            progressions.add(progression);
        }

        @Override public void onMltPlayerStateChanged(MltPlayerState state) {
            if (state instanceof MltPlayerState.MltPlayerReadyState) {
                states.add("ready " + ((MltPlayerState.MltPlayerReadyState) state).getCurrentReadyState());
            } else if (state instanceof MltPlayerState.MltPlayerFailureState) {
                states.add("failure " + ((MltPlayerState.MltPlayerFailureState) state).getCurrentFailureState());
            } else {
                states.add("idle");
            }
        }

        @Override public void notifyVolumeChanged(int volume) {
        }

        @Override public void notifyBrightnessChanged(int brightness) {
        }

        @Override public void notifyTrackChanged(MltTrack track) {
            tracks.add(track);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new LicenceServer();
        // Thirty seconds of French audio served at /movie.mkv.
        server.bodies.put("/movie.mkv", TestMedia.mkv(30, "fre"));
        Application app = RuntimeEnvironment.getApplication();
        player = new SimpleMltPlayer.Builder(app, new MltPlayerView(app))
                .setPlayerConfig(new MltPlayerConfig(false, null, null))
                .setPlayerStateListener(listener)
                .build();
    }

    @After
    public void tearDown() {
        server.close();
    }

    void play(List<MltTrack> streamTracks) throws InterruptedException {
        // The window is 0 to 30000 ms, and the first track given, if any, is passed as the
        // preferred one.
        player.prepare(new StreamData(Uri.parse(server.url("/movie.mkv")), null, null,
                0, 30000, 30000, streamTracks, streamTracks.isEmpty() ? null : streamTracks.get(0)));
        // prepare alone is expected to lead to the playing state, with no explicit play call.
        idleUntil("playing", 10, () -> states.contains("ready " + MltPlayerState.STATE_READY_PLAYING));
    }

    @Test
    public void playsTheStreamAndReportsStatesAndTrack() throws Exception {
        MltTrack french = new MltTrack("fra", null, "Français", null);
        MltTrack english = new MltTrack("eng", null, "English", null);
        play(List.of(english, french));

        // The first state reported is connecting.
        assertEquals("ready " + MltPlayerState.STATE_READY_CONNECTING, states.get(0));
        assertFalse(server.requests.isEmpty());
        // The stream's French audio is the selection, whatever the preferred track was.
        idleUntil("track", 10, () -> !tracks.isEmpty());
        // english is passed first, as the preferred track, yet the track reported is french, the
        // one matching the file's audio.
        assertEquals(french, tracks.get(0));

        player.pause();
        idleUntil("paused", 10, () -> states.contains("ready " + MltPlayerState.STATE_READY_PAUSED));
        player.release();
        // After release, the last state reported is ended.
        assertEquals("ready " + MltPlayerState.STATE_READY_ENDED, states.get(states.size() - 1));
    }

    @Test
    public void seeksOnlyWithinTheDuration() throws Exception {
        play(Collections.emptyList());

        // 2000 ms lies inside the 30000 ms duration and is accepted, while 30001 is one past it
        // and produces a seek error.
        player.seekTo(2000, false);
        assertFalse(states.contains("failure " + MltPlayerState.STATE_ERROR_SEEK));
        player.seekTo(30001, false);
        assertEquals("failure " + MltPlayerState.STATE_ERROR_SEEK, states.get(states.size() - 1));
        states.clear();
        // A forward past the end is refused, a rewind before the start stops at the start.
        player.forward(60000);
        // The list holds exactly one seek failure, so the refused forward reports nothing else.
        assertEquals(List.of("failure " + MltPlayerState.STATE_ERROR_SEEK), states);
        states.clear();
        player.rewind(60000);
        assertFalse(states.contains("failure " + MltPlayerState.STATE_ERROR_SEEK));
        player.release();
    }

    @Test
    public void sourceErrorReachesTheListener() throws Exception {
        // /missing.mkv has no body on the server, so it answers 404, which reaches the listener as
        // a source error.
        player.prepare(new StreamData(Uri.parse(server.url("/missing.mkv")), null, null,
                0, 4000, 4000, Collections.emptyList(), null));
        idleUntil("source error", 10, () -> states.contains("failure " + MltPlayerState.STATE_ERROR_SOURCE));
        player.release();
    }
}
