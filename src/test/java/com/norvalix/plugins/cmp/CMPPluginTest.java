/*
 * Drives the cmp plugin through a CapacitorPage's calls and checks its consent data, its
 * consent-change events and how it fails. Before each test the Didomi singleton is cleared and the
 * settings are rebuilt with an API key, a language and a notice id. Under a French locale, the SDK
 * shows its notice and the user's answers arrive as events. Under the default locale there is no
 * notice and no regulation. choose answers whatever dialog the SDK has shown.
 */
package com.norvalix.plugins.cmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import co.belnetra.platform.cordova.ShadowServiceWorkerController;

import delta.CapacitorPage;

import io.didomi.sdk.Didomi;

import java.lang.reflect.Field;
import java.time.Instant;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The page starts the consent SDK with its Didomi settings; the app's locale gives the regulation. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CapacitorPage.PageWebView.class, ShadowServiceWorkerController.class})
public class CMPPluginTest {
    private CapacitorPage page;
    private JSONObject settings;

    @Before
    public void start() throws Exception {
        // The SDK instance lives as long as the process; each test starts with a fresh one.
        Field instance = Didomi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so null is set on the class itself; without this the second test
        // would get the first test's started SDK.
        instance.set(null, null);
        page = new CapacitorPage();
        settings = new JSONObject().put("didomiConfig", new JSONObject()
                .put("apiKey", "api-key").put("languageId", "fr").put("consentNoticeId", "notice"));
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void startsTheSdkAndReportsConsentAndItsChanges() throws Exception {
        // Before initialize, both calls are refused, each with its own message.
        assertEquals("Didomi not ready", page.rejected(page.call("cmp", "getConsentData", new JSONObject())));
        assertEquals("Didomi SDK is not ready", page.rejected(page.call("cmp", "showConsentNotice", new JSONObject())));
        // The listener's call stays open: resolving it after each change reads the event that
        // change produced.
        String changes = page.call("cmp", "addListener", new JSONObject().put("eventName", "consentChanged"));

        page.resolved(page.call("cmp", "initialize", settings));
        // now is taken after the start, and the check below allows 2 seconds of drift.
        long now = Instant.now().getEpochSecond();
        JSONObject before = page.resolved(page.call("cmp", "getConsentData", new JSONObject()));
        assertEquals("gdpr", before.getString("regulations"));
        assertEquals(1, before.getInt("gdpr"));
        // No gdprConsent appears until the user has answered the notice.
        assertFalse(before.has("gdprConsent"));
        // No consent yet: the time is now's.
        assertTrue(Math.abs(before.getLong("consentTimestamp") - now) <= 2);

        // Under GDPR the SDK shows its notice once the UI is set up; the user agrees.
        choose(DialogInterface.BUTTON_POSITIVE);
        JSONObject changed = page.resolved(changes);
        assertNotNull(changed.getString("gdprConsent"));
        JSONObject after = page.resolved(page.call("cmp", "getConsentData", new JSONObject()));
        // The change event and a later read of the consent data must match exactly.
        assertEquals(changed.toString(), after.toString());

        // The page opens the preferences; the user takes the consent back.
        page.resolved(page.call("cmp", "showConsentNotice", new JSONObject()));
        choose(DialogInterface.BUTTON_NEGATIVE);
        JSONObject withdrawn = page.resolved(changes);
        // Taking the consent back keeps its timestamp but must change the consent string.
        assertEquals(after.getLong("consentTimestamp"), withdrawn.getLong("consentTimestamp"));
        assertFalse(after.getString("gdprConsent").equals(withdrawn.getString("gdprConsent")));
    }

    @Test
    public void outsideGdprNoNoticeIsShownAndGdprIsZero() throws Exception {
        page.resolved(page.call("cmp", "initialize", settings));
        // Idling runs anything the start posted to the main thread, so a notice would already be
        // showing if one were due.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        JSONObject data = page.resolved(page.call("cmp", "getConsentData", new JSONObject()));
        // With no locale qualifier, the app falls outside GDPR: regulations is "none" and gdpr is
        // 0.
        assertEquals("none", data.getString("regulations"));
        assertEquals(0, data.getInt("gdpr"));
    }

    @Test
    public void aStartThatFailsIsRejected() throws Exception {
        // Settings without didomiConfig carry no API key, so the start fails and the call is
        // rejected with the SDK's reason.
        assertEquals("Error initializing Didomi SDK: An API key is required",
                page.rejected(page.call("cmp", "initialize", new JSONObject())));
    }

    private static void choose(int button) {
        // Idling first lets the SDK's dialog appear; idling after the click runs the callbacks
        // that report the choice.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
