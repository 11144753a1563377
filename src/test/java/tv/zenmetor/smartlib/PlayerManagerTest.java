/*
 * Attaches an app's player implementation to the engine's player manager and checks both
 * directions. The script-side adapter reads the player's name, version, bitrate, position,
 * duration and capabilities. The player's notify calls change the adapter's started, playing and
 * buffering state. After the script detaches the player, a resume must leave the script's playing
 * metric false.
 */
package tv.zenmetor.smartlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.engine.player.PlayerAdapterHandler;
import tv.zenmetor.smartlib.player.GenericPlayerAdapter;
import tv.zenmetor.smartlib.player.GenericPlayerApi;

/** An app's generic player attached to the script's player adapter. */
@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {
    /**
     * Fixed answers, so what the script reads can be compared as a literal JSON string.
     */
    static class TestPlayer extends GenericPlayerApi {
        @Override public String getPlayerName() { return "TestPlayer"; }
        @Override public String getVersion() { return "2.1"; }
        @Override public Integer getCurrentBitrate() { return 3000000; }
        @Override public Double getCurrentPosition() { return 12.5; }
        /**
         * A null duration reaches the script as 0, as the expected array shows.
         */
        @Override public Double getTotalDuration() { return null; }
        @Override public Map<String, Object> getCapabilities() { return Collections.singletonMap("adTracking", true); }
    }

    @After
    public void tearDown() {
        TestEngine.stop();
    }

    @Test
    public void theScriptReadsAndHearsAnAttachedPlayer() throws Exception {
        CoreEngine engine = CoreEngine.getInstance();
        engine.init(RuntimeEnvironment.getApplication());

        TestPlayer player = new TestPlayer();
        // With a GenericPlayerApi and a null second argument, the manager returns a
        // GenericPlayerAdapter.
        PlayerAdapterHandler adapter = engine.getPlayerManager().attachPlayer(player, null);
        assertTrue(adapter instanceof GenericPlayerAdapter);
        TestEngine.onEngine(() -> {
            // Exposed as global a for the script snippets below, set inside onEngine like the
            // other direct JSContext uses in these tests.
            engine.getJSContext().getGlobalObject().setProperty("a", adapter.getJSPlayerAdapter());
            return null;
        });
        assertEquals("[\"TestPlayer\",\"2.1\",3000000,12.5,0,{\"adTracking\":true}]", TestEngine.js(
                "JSON.stringify([a.getName(), a.getVersion(), a.getBitrate(), a.getPosition(), a.getDuration(), a.getCapabilities()])"));

        // The player's events reach the script's session, whose metrics the adapter reads back.
        player.notifyFirstImage();
        // The adapter's state follows each notify call in order: first image starts playback,
        // pause stops playing and a stall starts buffering.
        assertTrue(adapter.isStarted());
        assertTrue(adapter.isPlaying());
        player.notifyPause();
        assertFalse(adapter.isPlaying());
        player.notifyStallStart();
        assertTrue(adapter.isBuffering());

        // Once the script detaches it, the player's events no longer reach it.
        TestEngine.js("a.detachPlayer(); ''");
        player.notifyResume();
        // After the detach, resume has no effect, so playing stays false from the earlier pause.
        assertEquals("false", TestEngine.js("String(a.handler.metricsManager.playing)"));
    }
}
