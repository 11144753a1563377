/*
 * Checks the Java-side proxies that call objects living in the page. Each proxy is built from the
 * page's web view and a page handle. It turns a call into a JavaScript expression on that handle's
 * entry in a references table and converts the page's answer back. page.answer runs a call while
 * feeding it a canned JSON answer, then gives back the script sent and the call's result. The last
 * test also follows a completion handed to the page, which the page calls by its handle through
 * the DrmLicenseRequestInfoCompletionProxy plugin until __js_destroy__ removes it.
 */
package co.belnetra.platform.common.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.belnetra.platform.common.DrmEvent;
import co.belnetra.platform.common.DrmLicenseRequestContentIdentification;
import co.belnetra.platform.common.DrmLicenseRequestInfo;
import co.belnetra.platform.common.KeySystemId;
import co.belnetra.platform.common.PlayerState;
import co.belnetra.platform.common.Track;
import co.belnetra.platform.common.TrackType;
import co.belnetra.platform.cordova.CordovaPage;
import co.belnetra.platform.cordova.ShadowServiceWorkerController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class CallbackProxiesTest {
    private final CordovaPage page = new CordovaPage();

    @Test
    public void aStateListenerCallsItsPageObject() throws Exception {
        Object[] sent = page.answer("null", () -> {
            PlayerStateListenerProxy.fromJSON(page.cordovaWebView, 3).onStateChanged(PlayerState.PLAYING, PlayerState.PAUSED);
            return null;
        });
        // Enum states cross as their quoted names, in the order the listener received them.
        assertEquals("vip.Player.PlayerStateListener.references[3].onStateChanged(\"PLAYING\", \"PAUSED\")", sent[0]);
    }

    @Test
    public void aStreamListenerHandsBackTheDrmEventThePageReturns() throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", "t1");
        // The page's answer replaces both the url and the headers, while the argument sent still
        // carries the original token t1.
        Object[] sent = page.answer("{\"url\":\"https://licence.test/k2\",\"keyRequestProperties\":{\"token\":\"t2\"}}",
                () -> PlayerStreamListenerProxy.fromJSON(page.cordovaWebView, 4).onBeforeExecuteKeyRequest(new DrmEvent("https://licence.test/k1", headers)));

        // Pulls the JSON argument out of the call that closes the script.
        JSONObject argument = new JSONObject(((String) sent[0]).replaceAll(".*onBeforeExecuteKeyRequest\\((.*)\\)$", "$1"));
        assertEquals("t1", argument.getJSONObject("keyRequestProperties").getString("token"));
        DrmEvent event = (DrmEvent) sent[1];
        assertEquals("https://licence.test/k2", event.getUrl());
        assertEquals("t2", event.getKeyRequestProperties().get("token"));
    }

    @Test
    public void aStreamListenerNamesTheKeySystemsOfTheTrackThatStarts() throws Exception {
        Track track = new Track(TrackType.VIDEO, 0, "v1", 0, 800000, new ArrayList<>(Arrays.asList("avc1")), null,
                new ArrayList<>(Arrays.asList(KeySystemId.WIDEVINE)), true, true, false, new ArrayList<>(), 640, 360, null, null, null, null);
        Object[] sent = page.answer("null", () -> {
            PlayerStreamListenerProxy.fromJSON(page.cordovaWebView, 4).onTrackStartRendering(TrackType.VIDEO, track);
            return null;
        });
        // The track goes out as the argument after the quoted type, and reading it back through
        // TrackProxy checks that its DRM list survives the round trip.
        JSONObject argument = new JSONObject(((String) sent[0]).replaceAll(".*onTrackStartRendering\\(\"VIDEO\", (.*)\\)$", "$1"));
        assertEquals(KeySystemId.WIDEVINE, TrackProxy.fromJSON(argument).getDrm().get(0));
    }

    @Test
    public void aDrmDelegateAnswersFromThePageAndItsCompletionIsCalledBackUntilDestroyed() throws Exception {
        DrmLicenseRequestInfoDelegateProxy delegate = DrmLicenseRequestInfoDelegateProxy.fromJSON(page.cordovaWebView, 5);
        // Key systems go out as a JSON array of names, and the quoted name in the answer comes
        // back as the enum.
        Object[] selected = page.answer("\"WIDEVINE\"",
                () -> delegate.selectKeySystemId(new ArrayList<>(Arrays.asList(KeySystemId.PLAYREADY, KeySystemId.WIDEVINE))));
        assertEquals("vip.Media.DrmLicenseRequestInfoDelegate.references[5].selectKeySystemId([\"PLAYREADY\",\"WIDEVINE\"])", selected[0]);
        assertEquals(KeySystemId.WIDEVINE, selected[1]);

        List<DrmLicenseRequestInfo> results = new ArrayList<>();
        // The completion is passed to the page as a handle. The page's answer true comes back as
        // the call's result, and the license info itself arrives later through on_result.
        Object[] asked = page.answer("true", () -> delegate.getDrmLicenseRequestInfo(KeySystemId.WIDEVINE,
                new DrmLicenseRequestContentIdentification("kid", new byte[] {1}), (info, error) -> results.add(info)));
        assertEquals(true, asked[1]);
        // Takes the completion's handle from the _fromJSON(...) call that ends the script; the
        // pattern allows a negative number.
        int completion = Integer.parseInt(((String) asked[0]).replaceAll(".*_fromJSON\\((-?\\d+)\\)\\)$", "$1"));

        JSONObject info = new JSONObject("{\"licenseRequestUri\":\"https://licence.test\",\"token\":\"tk\","
                + "\"licenseRequestHeaders\":{\"x-auth\":\"a1\"},\"extra\":{\"e\":\"1\"}}");
        // on_result with this handle and a null error feeds the info into the completion, and its
        // header and extra maps must survive conversion.
        String answered = page.exec("DrmLicenseRequestInfoCompletionProxy", "on_result", completion, info, JSONObject.NULL);
        assertTrue(page.replies(answered).get(0).ok);
        assertEquals("a1", results.get(0).getLicenseRequestHeaders().get("x-auth"));
        assertEquals("1", results.get(0).getExtra().get("e"));

        // After destroy the handle names nothing, so a second result is refused and the list keeps
        // one entry.
        page.exec("DrmLicenseRequestInfoCompletionProxy", "__js_destroy__", completion);
        String late = page.exec("DrmLicenseRequestInfoCompletionProxy", "on_result", completion, info, JSONObject.NULL);
        assertFalse(page.replies(late).get(0).ok);
        assertEquals(1, results.size());
    }
}
