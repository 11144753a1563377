package tv.zenmetor.smartlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.player.GenericPlayerAdapter;
import tv.zenmetor.smartlib.player.GenericPlayerApi;

/** An app's generic player attached to the script's player adapter. */
@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {
    static class TestPlayer extends GenericPlayerApi {
        @Override public String getPlayerName() { return "TestPlayer"; }
        @Override public String getVersion() { return "2.1"; }
        @Override public Integer getCurrentBitrate() { return 3000000; }
        @Override public Double getCurrentPosition() { return 12.5; }
        @Override public Double getTotalDuration() { return null; }
        @Override public Map<String, Object> getCapabilities() { return Collections.singletonMap("adTracking", true); }
    }

    @After
    public void tearDown() {
        TestEngine.stop();
    }

    @Test
    public void theScriptReadsAndHearsAnAttachedPlayer() throws Exception {
        CoreEngine engine = TestEngine.start();
        assertEquals("{\"generic\":\"generic\"}",
                TestEngine.js("JSON.stringify(smartlib.PlayerManager.getInstance().handler.loadPlayerAdapters())"));

        TestPlayer player = new TestPlayer();
        assertTrue(engine.getPlayerManager().attachPlayer(player, null) instanceof GenericPlayerAdapter);
        assertEquals("[\"TestPlayer\",\"2.1\",3000000,12.5,0,{\"adTracking\":true}]", TestEngine.js("var a = smartlib.adapters[0];"
                + "JSON.stringify([a.getName(), a.getVersion(), a.getBitrate(), a.getPosition(), a.getDuration(), a.getCapabilities()])"));

        player.notifyPause();
        assertEquals("pause", TestEngine.js("a.events.join()"));

        // Once the script detaches it, the player's events no longer reach it.
        TestEngine.js("a.detachPlayer(); ''");
        player.notifyPause();
        assertEquals("pause", TestEngine.js("a.events.join()"));
    }
}
