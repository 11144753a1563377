/*
 * Drives the YouTube player activity under Robolectric through its static launcher, then plays the
 * part of the YouTube iframe page by calling the player library's JavaScript bridge directly. Each
 * launch builds the activity from the launcher's intent and then sends a connectivity broadcast,
 * because the player only starts after it; the main looper is then advanced so that reaction runs.
 * Once the bridge reports that the iframe API and the player are ready, the activity should ask
 * the page to load the video id parsed from the address. The test reads that request back as the
 * web view's last loaded javascript: URL.
 */
package tv.cybedex.tucano.feature.vod.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvaren.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The YouTube player, started by its own launcher. The player's page needs YouTube, so the test
 * stands in for it: it calls the player's bridge as the page would.
 */
@RunWith(RobolectricTestRunner.class)
public class YoutubePlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private YoutubePlayerActivity launch(String url) {
        YoutubePlayerActivity.launch(Robolectric.buildActivity(Activity.class).setup().get(), url, "Harbour trailer");
        Intent intent = shadowOf(app).getNextStartedActivity();
        YoutubePlayerActivity activity = Robolectric.buildActivity(YoutubePlayerActivity.class, intent).setup().get();
        // The player starts once the system tells that the network is up.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        return activity;
    }

    /**
     * Advances the main looper by 10 ms, enough for the work the activity posts in reaction to a
     * broadcast or a bridge call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Depth-first search for the first WebView at or under the given view, because the web view
     * sits somewhere inside the library's player view. Returns null when the tree holds none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void loadsTheVideoOnceThePlayerIsReadyAndClosesAtItsEnd() {
        YoutubePlayerActivity activity = launch("https://www.youtube.com/watch?v=M7lc1UVf-VE");
        assertEquals("Harbour trailer", ((TextView) activity.findViewById(R.id.title_view)).getText().toString());
        WebView page = webView(activity.findViewById(R.id.youtube_player_view));
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(page).getJavascriptInterface("YouTubePlayerBridge");

        // The page would first report that the iframe API has loaded, then that the player is
        // ready; only after both is loadVideo expected.
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        idle();
        // The expected call carries the id from the watch URL's v parameter and a start position
        // of 0.0.
        assertEquals("javascript:loadVideo('M7lc1UVf-VE', 0.0)", shadowOf(page).getLastLoadedUrl());

        bridge.sendStateChange("PLAYING");
        idle();
        assertFalse(activity.isFinishing());
        // PLAYING alone leaves the activity open; ENDED finishes it.
        bridge.sendStateChange("ENDED");
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortAndEmbedAddressesGiveTheVideoAndOthersTheAppsError() {
        // For a youtu.be short link, the path itself is the video id.
        YoutubePlayerActivity shortLink = launch("https://youtu.be/M7lc1UVf-VE");
        WebView page = webView(shortLink.findViewById(R.id.youtube_player_view));
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(page).getJavascriptInterface("YouTubePlayerBridge");
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        idle();
        assertEquals("javascript:loadVideo('M7lc1UVf-VE', 0.0)", shadowOf(page).getLastLoadedUrl());

        // For an /embed/ address, the path segment after embed is the id.
        YoutubePlayerActivity embed = launch("https://www.youtube.com/embed/aqz-KE-bpKQ");
        page = webView(embed.findViewById(R.id.youtube_player_view));
        bridge = (YouTubePlayerBridge) shadowOf(page).getJavascriptInterface("YouTubePlayerBridge");
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        idle();
        assertEquals("javascript:loadVideo('aqz-KE-bpKQ', 0.0)", shadowOf(page).getLastLoadedUrl());

        // A channel address holds no video id, so the launch ends in the app's loading-error toast
        // and the activity finishes. The extra idle lets that error path run before the checks.
        YoutubePlayerActivity channel = launch("https://www.youtube.com/@channel");
        idle();
        assertEquals(channel.getString(R.string.error_player_video_loading), ShadowToast.getTextOfLatestToast());
        assertTrue(channel.isFinishing());
    }
}
