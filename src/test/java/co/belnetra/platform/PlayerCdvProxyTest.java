/*
 * Drives a player from the page's side through the PlayerCdvProxy Cordova plugin, against a movie
 * served by the loopback server. Each exec returns a callback id, and helpers pump the main looper
 * until a reply to that id arrives. The id returned by initialize is kept as the player's status
 * channel, and its replies are scanned for status objects. One test shows set_source refused with
 * an inactive reporter. The other registers an active reporter in ReporterProxy's table and runs
 * source, play, queries, tracks, volume, seek and destroy.
 */
package co.belnetra.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.belnetra.platform.common.plugin.ReporterProxy;
import co.belnetra.platform.cordova.CordovaPage;
import co.belnetra.platform.cordova.ShadowServiceWorkerController;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The page drives one player through PlayerCdvProxy in the Cordova host. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class PlayerCdvProxyTest {
    private final CordovaPage page = new CordovaPage();
    private final Loopback server = new Loopback();
    /**
     * Callback id of the initialize call, on which the player's status updates arrive.
     */
    private String player;

    /**
     * Fills the server at construction, before any test runs, with the file whose duration the
     * tests expect to read as 4000 ms.
     */
    public PlayerCdvProxyTest() throws Exception {
        server.bodies.put("/movie.mkv", Media.mkv(4));
    }

    @After
    public void tearDown() {
        server.close();
    }

    private String exec(String action, Object... args) throws Exception {
        return page.exec("PlayerCdvProxy", action, args);
    }

    /**
     * Sends an action and idles until its first reply arrives, failing with the reply value as the
     * message when it is not ok. Exceptions from reading replies are rethrown unchecked because a
     * BooleanSupplier cannot throw checked ones.
     */
    private Object answer(String action, Object... args) throws Exception {
        String id = exec(action, args);
        PlayerPlaybackTest.idleUntil(action, () -> {
            try {
                return !page.replies(id).isEmpty();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        CordovaPage.Reply reply = page.replies(id).get(0);
        assertTrue(action + ": " + reply.value, reply.ok);
        return reply.value;
    }

    /**
     * True once any reply on the player's channel is a JSON object whose status field equals the
     * given one; replies that are not objects are skipped.
     */
    private boolean hasStatus(String status) {
        try {
            for (CordovaPage.Reply reply : page.replies(player)) {
                if (reply.value instanceof JSONObject && status.equals(((JSONObject) reply.value).optString("status"))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void initialize(int reporter) throws Exception {
        player = exec("initialize", 1, reporter, new JSONObject());
        // initialize answers through the kept status channel, so the test waits for an initialized
        // status rather than for a single answer.
        PlayerPlaybackTest.idleUntil("initialized", () -> hasStatus("initialized"));
    }

    private JSONObject stream() throws Exception {
        return new JSONObject().put("url", server.url("/movie.mkv")).put("type", "other");
    }

    @Test
    public void setSourceIsRefusedWhileTheSdkIsNotActive() throws Exception {
        // factory hands back the numeric handle of a new reporter, so the handle plus one names no
        // registered reporter and initialize with it must fail.
        int reporter = ((Number) page.value(page.exec("ReporterProxy", "factory"))).intValue();
        assertFalse("an unknown reporter", page.replies(exec("initialize", 1, reporter + 1, new JSONObject())).get(0).ok);
        initialize(reporter);
        // The reporter from factory is not active, so set_source is answered with an error.
        String source = exec("set_source", 1, stream(), new JSONObject());
        assertFalse(page.replies(source).get(0).ok);
    }

    @Test
    public void aPlayerWhoseSourceWasSetBehindTheGateAnswersThePage() throws Exception {
        // Test side only: an active reporter, as a licensed app's native core would give.
        ActiveReporter reporter = new ActiveReporter();
        // Registering under its hashCode lets the page pass that number as the reporter handle.
        ReporterProxy.references.put(reporter.hashCode(), reporter);
        initialize(reporter.hashCode());
        answer("set_source", 1, stream(), new JSONObject());
        answer("play");
        PlayerPlaybackTest.idleUntil("playing", () -> hasStatus("playing"));

        // Numbers come back through JSON as doubles, hence 4000.0 rather than a long.
        assertEquals(4000.0, answer("get_duration"));
        JSONObject time = (JSONObject) answer("get_time_info");
        assertFalse(time.getBoolean("isLive"));
        assertEquals("[0,4000]", time.getJSONArray("seekRange").toString());

        JSONObject audio = ((JSONObject) answer("get_tracks")).getJSONArray("audio").getJSONObject(0);
        assertEquals("fr", audio.getString("language"));
        answer("toggle_track", audio, true);
        // The reporter records each report call, and the second argument of the last audio
        // selection is the language.
        assertEquals("fr", reporter.last("reportSelectAudioTrack").get(1));
        // A copy of the track with an identifier no track has must be refused.
        JSONObject unknown = new JSONObject(audio.toString()).put("identifier", "none");
        assertFalse("a track the player lacks", page.replies(exec("toggle_track", unknown, true)).get(0).ok);

        // An unparsable background colour must not fail the call, and the status channel must
        // still be readable afterwards.
        answer("configure", 1, new JSONObject().put("backgroundColor", "not a color"));
        page.replies(player);

        answer("set_volume", new JSONObject().put("muted", false).put("volume", 0.5));
        assertEquals(0.5, ((JSONObject) answer("get_volume")).getDouble("volume"), 0.001);

        answer("pause");
        PlayerPlaybackTest.idleUntil("paused", () -> hasStatus("paused"));
        answer("seek_to", 3000);
        // Polls the position until it reaches 2800 ms, allowing 200 ms short of the 3000 ms
        // target.
        PlayerPlaybackTest.idleUntil("seeked", () -> ((Number) answerQuietly("get_current_position")).longValue() >= 2800);

        // After destroy the last update on the status channel has keep false, so Cordova drops
        // that callback, and any later action reports the player as not initialized.
        answer("destroy", 1);
        List<CordovaPage.Reply> updates = page.replies(player);
        assertFalse("the kept callback is released", updates.get(updates.size() - 1).keep);
        assertEquals("Player not initialized.", page.replies(exec("stop", 1)).get(0).value);
    }

    /**
     * Wraps answer for use inside a BooleanSupplier, which cannot throw checked exceptions.
     */
    private Object answerQuietly(String action) {
        try {
            return answer(action);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
