/*
 * Drives the Vimeo player activity under Robolectric through the same static starter the app uses.
 * A helper starts it from a throwaway activity, takes the intent that was sent and builds the
 * player from that intent. The tests then read the HTML loaded into the web view and call the
 * JavaScript bridge registered as "VimeoBridge", as the page's script would. After each bridge
 * call they advance the main looper's clock, so that posted and delayed work runs before the views
 * are checked.
 */
package tv.cybedex.tucano.feature.vod.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvaren.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import vimeo.VimeoBridge;

/**
 * The Vimeo player, started by its own starter: the iframe page of the video in its web view, the
 * page's events through the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class VimeoPlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The player is built from the intent the starter really sent, so the URL and title extras it
     * reads are the ones the starter put there.
     */
    private VimeoPlayerActivity start(String url) {
        VimeoPlayerActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), url, "Harbour trailer");
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(VimeoPlayerActivity.class, intent).setup().get();
    }

    /**
     * Runs queued and delayed main-looper tasks up to the given time. The 3000 ms steps are long
     * enough for the controls' delayed hide to run.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void loadsTheVideosPageAndFollowsItsEvents() {
        VimeoPlayerActivity activity = start("https://vimeo.com/76979871");
        WebView webView = activity.findViewById(R.id.web_view);
        ShadowWebView page = shadowOf(webView);
        // The loaded HTML must carry the player address with the id taken from the vimeo.com URL
        // (76979871 here), and no template placeholder may be left in it.
        assertTrue(page.getLastLoadData().data.contains("https://player.vimeo.com/video/76979871?"));
        assertFalse(page.getLastLoadData().data.contains("<<VIDEO_ID>>"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("Harbour trailer", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        View controls = activity.findViewById(R.id.controls_layout);
        View loading = activity.findViewById(R.id.loading_layout);
        assertEquals(View.VISIBLE, loading.getVisibility());

        // The bridge object is fetched from the web view by the name it was registered under;
        // calling it directly replaces the page's events.
        VimeoBridge bridge = (VimeoBridge) page.getJavascriptInterface("VimeoBridge");
        bridge.onStateChanged("LOADED");
        idle(10);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, controls.getVisibility());

        // Playing hides the controls after a while; a touch shows them again.
        bridge.onStateChanged("PLAYING");
        // Three seconds of looper time in the PLAYING state let the delayed hide run.
        idle(3000);
        assertEquals(View.GONE, controls.getVisibility());
        bridge.onStateChanged("PAUSED");
        idle(10);
        // While paused, a down touch at (10, 10) brings the controls back. The check after a
        // further 3000 ms shows that no hide follows in that state.
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(3000);
        assertEquals(View.VISIBLE, controls.getVisibility());

        // The ENDED state finishes the activity.
        bridge.onStateChanged("ENDED");
        idle(10);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAddressWithoutAVideoShowsTheAppsErrorAndCloses() {
        // A vimeo.com address with no video id in its path ends in the app's loading-error toast,
        // and the activity finishes.
        VimeoPlayerActivity activity = start("https://vimeo.com/channels");
        idle(10);
        assertEquals(activity.getString(R.string.error_player_video_loading), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
