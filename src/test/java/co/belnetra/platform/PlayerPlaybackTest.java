/*
 * Plays a movie from the loopback server through Player and its NativePlayerImpl, with an
 * ActiveReporter opening the gate. setUp initializes Platform, builds the player and records each
 * new state from the state listener, along with the events seen by an anonymous PlayerStatistics.
 * tearDown destroys the player and closes the server. idleUntil, which the Cordova test also uses,
 * advances Robolectric's main looper clock and real time together until a condition holds. Tests
 * cover playing, pausing, seeking, track toggling, volume and speed, the debug overlay, a failing
 * plugin and applying tracks with no stream.
 */
package co.belnetra.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import co.belnetra.platform.common.PlaybackEvent;
import co.belnetra.platform.common.PlaybackSpeedMethod;
import co.belnetra.platform.common.PlayerInterface;
import co.belnetra.platform.common.PlayerPlugin;
import co.belnetra.platform.common.PlayerState;
import co.belnetra.platform.common.StreamAdaptationFilter;
import co.belnetra.platform.common.StreamType;
import co.belnetra.platform.common.TimeInfo;
import co.belnetra.platform.common.Track;
import co.belnetra.platform.common.VolumeParameters;

import com.dorberel.djinni.Future;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Playback through Player and NativePlayerImpl of a file served from loopback. The SDK gate is
 * opened from the test side only, by a reporter that is active.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerPlaybackTest {
    private Loopback server;
    private ActiveReporter reporter;
    private Player player;
    /**
     * Copy-on-write lists let listener callbacks add entries while the test reads or iterates
     * them.
     */
    private final List<PlayerState> states = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Polls for up to 20 seconds of wall time. Each pass advances the main looper by 5 ms of
     * shadow time and sleeps 5 ms of real time. The condition is checked once more afterwards, so
     * a condition that becomes true at the last moment passes, and a timeout fails with the label.
     */
    static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // The clock moves on: the player's own delayed work and its audio track run by it.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5));
            Thread.sleep(5);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Platform.initialize(app);
        server = new Loopback();
        server.bodies.put("/movie.mkv", Media.mkv(4));
        reporter = new ActiveReporter();
        player = new Player(app, reporter);
        // Each transition is recorded by its new state only.
        player.addPlayerStateListener((oldState, newState) -> states.add(newState));
        // Held by no field. The overridden callbacks become labels in events, and a playing
        // callback carries its event's reason, as in "playing firstPlay".
        new PlayerStatistics(new Handler(Looper.getMainLooper()), player) {
            @Override public void onCanPlay() { events.add("canPlay"); }
            @Override public void onPlaying(PlaybackEvent event) { events.add("playing " + event.getReason()); }
            @Override public void onPause() { events.add("pause"); }
            @Override public void onSeeked() { events.add("seeked"); }
            @Override public void onStalled(PlaybackEvent event) { events.add("stalled"); }
            @Override public void onTracksChanged() { events.add("tracks"); }
        };
    }

    @After
    public void tearDown() {
        player.destroy();
        server.close();
    }

    private PlayerState state() {
        return player.getNativePlayer().getState();
    }

    /**
     * Reaches the media3 player inside NativePlayerImpl so assertions can check what the wrapper
     * applied to it.
     */
    private androidx.media3.common.Player internalPlayer() {
        return ((NativePlayerImpl) player.getNativePlayer()).getInternalPlayer();
    }

    private void startPlaying() throws InterruptedException {
        player.setSource(new Stream("movie", server.url("/movie.mkv"), StreamType.OTHER), new HashMap<>());
        player.prepare();
        player.play();
        idleUntil("playing", () -> state() == PlayerState.PLAYING);
    }

    @Test
    public void playsPausesSeeksAndTogglesTracks() throws Exception {
        startPlaying();
        // The recorded states must be exactly these three, in this order, from setting the source
        // to playing.
        assertEquals(List.of(PlayerState.SOURCE_INITIAL_LOADING, PlayerState.BUFFERING, PlayerState.PLAYING), states);
        assertTrue(events.containsAll(List.of("tracks", "canPlay", "playing firstPlay")));
        assertNotNull(reporter.last("reportView"));
        assertEquals(4000, player.getDuration());
        TimeInfo timeInfo = player.getTimeInfo();
        assertFalse(timeInfo.getIsLive());
        assertEquals(List.of(0L, 4000L), timeInfo.getSeekRange());

        assertTrue(player.getVideoTracks().isEmpty());
        assertTrue(player.getTextTracks().isEmpty());
        Track audio = player.getAudioTracks().get(0);
        assertEquals("fr", audio.getLanguage());
        // Toggling the track on and applying sets its language as the preferred one; toggling it
        // off and applying clears that preference.
        player.toggleTrack(audio, true);
        player.applyTracks();
        assertEquals(List.of("fr"), internalPlayer().getTrackSelectionParameters().preferredAudioLanguages);
        assertEquals("fr", reporter.last("reportSelectAudioTrack").get(1));
        player.toggleTrack(audio, false);
        player.applyTracks();
        assertTrue(internalPlayer().getTrackSelectionParameters().preferredAudioLanguages.isEmpty());

        player.setVolumeParameters(new VolumeParameters(false, 0.5f));
        assertEquals(0.5f, player.getVolumeParameters().getVolume(), 0.001f);
        // A null volume together with muted true must still read back as muted.
        player.setVolumeParameters(new VolumeParameters(true, null));
        assertTrue(player.getVolumeParameters().getMuted());
        player.setPlaybackSpeed(1.5f, PlaybackSpeedMethod.AUTO);
        assertEquals(1.5f, player.getPlaybackSpeedRate(), 0.001f);

        player.pause();
        idleUntil("paused", () -> state() == PlayerState.PAUSED);
        assertTrue(events.contains("pause"));
        assertNotNull(reporter.last("reportPause"));

        // Cleared so that only the states seen during the seek are checked for STALLED.
        states.clear();
        player.seekTo(3000);
        // Waits for both the seeked event and a return to PLAYING, so that the position and
        // reporter checks see a finished seek.
        idleUntil("seeked", () -> events.contains("seeked") && state() == PlayerState.PLAYING);
        // The position must be within 200 ms of the 3000 ms target.
        assertEquals(3000, player.getCurrentPosition(), 200);
        assertFalse("a seek is no stall", states.contains(PlayerState.STALLED));
        assertNull(reporter.last("reportStallStart"));
        assertNotNull(reporter.last("reportSeekStop"));
    }

    @Test
    public void debugOverlayFollowsThePlayer() throws Exception {
        PlayerView view = new PlayerView(RuntimeEnvironment.getApplication());
        view.setPlayer(player);
        // The wrapper's inner media3 view must be bound to the same internal player.
        androidx.media3.ui.PlayerView nativeView = view.findViewById(R.id.id_native_player_view);
        assertSame(internalPlayer(), nativeView.getPlayer());
        player.displayDebugInformation();
        DebugView debug = view.getDebugView();
        assertEquals("release.0.71.20", debug.versionValue.getText().toString());
        assertEquals("No", debug.adaptationLockedValue.getText().toString());

        startPlaying();
        assertEquals("PLAYING", debug.stateValue.getText().toString());
        // After 2100 ms of looper time the buffer line must read as a percentage and a duration in
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        assertTrue(debug.bufferLevelsValue.getText().toString().matches("\\d+ %, \\d+ ms"));
        // A filter capping the bitrate at 500000 must appear in the overlay's maximum bitrate
        // line.
        player.selectVideoStreamByIndex(null, false, new StreamAdaptationFilter(500000, new java.util.ArrayList<>(), null));
        assertEquals("500000 bps", debug.maximumBitrateValue.getText().toString());

        player.hideDebugInformation();
        assertFalse(view.isDebugViewActive());
    }

    /** A plugin that takes every stream and fails to hand one back. */
    public static class FailingPlugin implements PlayerPlugin {
        @Override public void linkPlayer(PlayerInterface player) { }
        @Override public void unlinkPlayer() { }
        /**
         * Answers every stream with a future that has already failed.
         */
        public Future<Stream> proxy(Stream stream, Map<String, Object> options) {
            return new Future<>(CompletableFuture.failedFuture(new IOException("no session")));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPluginThatFailsLeavesTheStreamToPlayAsItIs() throws Exception {
        // The plugins list is private, so reflection adds the failing plugin; startPlaying still
        // reaching PLAYING shows the failure is passed over.
        java.lang.reflect.Field plugins = Player.class.getDeclaredField("plugins");
        plugins.setAccessible(true);
        ((List<PlayerPlugin>) plugins.get(player)).add(new FailingPlugin());
        startPlaying();
    }

    @Test
    public void tracksCanBeAppliedBeforeAStreamIsKnown() {
        // Applying tracks before any source is set must not throw, and it leaves the text tracks
        // empty.
        player.applyTracks();
        assertTrue(player.getTextTracks().isEmpty());
    }
}
