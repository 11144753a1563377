/*
 * Tests the React Native side of the player without a JS runtime. setUp serves a 30-second mkv
 * from a LicenceServer and builds a set-up Activity. It also builds a ThemedReactContext whose
 * getJSModule returns a local RCTEventEmitter, so every event a view sends is recorded in events.
 * The first test goes through MolotovPlayerPackage and its ViewManager, using props and commands.
 * The other tests set props on a MolotovPlayerView directly to check when the player is built and
 * started, and idleUntil advances the main looper until an expected event string appears.
 */
package tv.molotov.player.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.molotov.android.player.LicenceServer;
import tv.molotov.android.player.TestMedia;

/**
 * The React Native host's way in: the package hands out the manager, the manager makes the view,
 * props set through the manager start the player, and the view's events reach JS.
 */
@RunWith(RobolectricTestRunner.class)
// Its own sandbox (React Native's bridge instrumented for the shadow) with a plain application: the
// manifest's application loads the Belnetra core, which one JVM loads in one sandbox only.
@Config(application = Application.class, shadows = ShadowArguments.class,
        instrumentedPackages = "com.facebook.react.bridge")
public class MolotovPlayerManagerTest {
    /**
     * Each entry is the event name, followed by a space and the event map when there is one, for
     * example "onPlaybackStatusUpdate {status=started}".
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    LicenceServer server;
    Activity activity;
    ThemedReactContext context;

    /**
     * Same polling as in the player tests: 10 ms looper steps, a 5 ms sleep, a 20-second limit,
     * and a failure message that lists the events.
     */
    void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertTrue("timed out waiting for " + what + " " + events, condition.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        server = new LicenceServer();
        server.bodies.put("/movie.mkv", TestMedia.mkv(30, "fre"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext appContext = new ReactApplicationContext(activity.getApplicationContext());
        appContext.onHostResume(activity);
        RCTEventEmitter emitter = new RCTEventEmitter() {
            @Override public void receiveEvent(int targetTag, String eventName, WritableMap event) {
                events.add(eventName + (event == null ? "" : " " + event.toHashMap()));
            }

            @Override public void receiveTouches(String eventName, WritableArray touches, WritableArray changedIndices) {
            }
        };
        // Any JS module request returns the emitter, so the views' events land in events rather
        // than going to a JS side; the cast is unchecked.
        context = new ThemedReactContext(appContext, activity) {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
                return (T) emitter;
            }
        };
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void propsThroughTheManagerPlayTheStreamAndEventsReachJs() throws Exception {
        // The package's first view manager is taken as the player manager and cast so that its
        // View-typed methods can be called.
        ViewManager<View, ?> manager = (ViewManager<View, ?>) new MolotovPlayerPackage()
                .createViewManagers(context.getReactApplicationContext()).get(0);
        assertEquals("RNMolotovPlayer", manager.getName());
        // seekFromManager is command 1, the id passed to receiveCommand below.
        assertEquals(1, (int) manager.getCommandsMap().get("seekFromManager"));

        View view = manager.createView(7, context, null, null, null);
        activity.setContentView(view);
        // Creating the view and setting it as content leaves FLAG_KEEP_SCREEN_ON set on the
        // activity's window.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // All props arrive in one diff map: the boundaries and the duration are in seconds, and
        // the single track is French audio with no subtitles.
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(
                "url", server.url("/movie.mkv"),
                "startBoundary", 0.0,
                "endBoundary", 30.0,
                "duration", 30.0,
                "tracks", JavaOnlyArray.of(JavaOnlyMap.of("label", "VF", "track_audio", "fra", "track_text", null)),
                "trackIndex", 0)));
        // Right after the props, the last event is onInitialize, before any playback status.
        assertEquals("onInitialize", events.get(events.size() - 1));
        idleUntil("started", () -> events.contains("onPlaybackStatusUpdate {status=started}"));

        // A seek past the end is refused and JS hears of it.
        manager.receiveCommand(view, 1, JavaOnlyArray.of(45.0));
        // 45.0 is past the 30-second end; the refusal arrives as onError with the text "Seek
        // error".
        assertEquals("onError {error=Seek error}", events.get(events.size() - 1));

        // Setting playing to false through props pauses the running player.
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("playing", false)));
        idleUntil("paused", () -> events.contains("onPlaybackStatusUpdate {status=paused}"));

        // Dropping the view instance ends playback, and finished is the last event sent.
        manager.onDropViewInstance(view);
        assertEquals("onPlaybackStatusUpdate {status=finished}", events.get(events.size() - 1));
        assertNotEquals(0, server.requests.size());
    }

    @Test
    public void aViewSetToNotPlayingStaysPausedWhenItsPropsBuildThePlayer() throws Exception {
        MolotovPlayerView view = new MolotovPlayerView(context);
        // playing is set to false before the URL and the other props, so the player is built while
        // the view is already paused.
        view.setPlaying(false);
        view.setUrl(server.url("/movie.mkv"));
        view.setStartBoundary(0);
        view.setEndBoundary(30);
        view.setTracks(JavaOnlyArray.of(JavaOnlyMap.of("label", "VF", "track_audio", "fra", "track_text", null)));
        view.setTrackIndex(0);
        // The starting status shows that the player has been built and is preparing.
        idleUntil("starting", () -> events.contains("onPlaybackStatusUpdate {status=starting}"));
        // Keeps running the looper for three more seconds of wall time so that a start, if one
        // happened, would have time to be reported.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertFalse(events.toString(), events.contains("onPlaybackStatusUpdate {status=started}"));

        // Setting playing afterwards is what starts playback.
        view.setPlaying(true);
        idleUntil("started", () -> events.contains("onPlaybackStatusUpdate {status=started}"));
        view.cleanUpResources();
    }

    @Test
    public void offlineDataWithoutUrlPlaysTheDownload() throws Exception {
        MolotovPlayerView view = new MolotovPlayerView(context);
        view.setStartBoundary(0);
        view.setEndBoundary(30);
        view.setTracks(JavaOnlyArray.of(JavaOnlyMap.of("label", "VF", "track_audio", "fra", "track_text", null)));
        view.setTrackIndex(0);
        // No url prop is set: the offline map's uri points at the served file and is what plays;
        // the numeric fields are given as doubles.
        view.setOfflineData(JavaOnlyMap.of("uid", "content-1", "uri", server.url("/movie.mkv"), "type", "mkv",
                "serializedTrackKeys", null, "state", 3, "downloadPercentage", 100.0, "downloadedBytes", 0.0,
                "serializedAssetResponse", "{}", "licenseKeySetId", "", "expiresAtMillis", 0.0,
                "lastPlaybackPosition", 0.0, "playbackWindowDurationSeconds", 0.0, "updatedAt", 0.0));
        idleUntil("started", () -> events.contains("onPlaybackStatusUpdate {status=started}"));
        view.cleanUpResources();
    }

    @Test
    public void anEmptyTrackListWithTrackIndexZeroStartsThePlayerWithoutATrack() {
        MolotovPlayerView view = new MolotovPlayerView(context);
        view.setUrl(server.url("/movie.mkv"));
        view.setStartBoundary(0);
        view.setEndBoundary(30);
        view.setTracks(JavaOnlyArray.of());
        view.setTrackIndex(0);
        // An empty track list with index 0 still builds the player, and onInitialize is already
        // sent without running the looper.
        assertTrue(events.toString(), events.contains("onInitialize"));
        view.cleanUpResources();
    }

    @Test
    public void waitsForTheYouboraIdsWhenYouboraIsOn() {
        MolotovPlayerView view = new MolotovPlayerView(context);
        view.setYouboraEnabled(true);
        view.setUrl(server.url("/movie.mkv"));
        view.setStartBoundary(0);
        view.setEndBoundary(30);
        view.setTracks(JavaOnlyArray.of(JavaOnlyMap.of("label", "VF", "track_audio", "fra", "track_text", null)));
        view.setTrackIndex(0);
        // With that flag on, the full set of props alone sends nothing yet.
        assertTrue(events.isEmpty());
        view.setYouboraAccountCode("account");
        view.setYouboraUserId("user");
        // Only once both the account code and the user id are set is the player initialised, at
        // once and without running the looper.
        assertTrue(events.contains("onInitialize"));
        view.cleanUpResources();
    }
}
