/*
 * Drives live TV in Robolectric after a login through VodScreens: the channel list and its
 * category and reset filters, the search dialog, and channel details with their player. It also
 * covers a locked channel, favourites made by long press, a radio channel bound to
 * RadioChannelService, and the deep link. setUp creates a test movie and points the backend.media
 * system property at its base before VodScreens is made; tearDown closes both and clears the
 * property. Player tests switch on the SDK gate through AppPlayerTestSide before opening the list.
 * Navigation always goes through the drawer, then app.openNext to build the activity the click
 * started.
 */
package tv.cybedex.tucano.feature.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.cybedex.tucano.feature.login.TucanoScreens.waitFor;
import static tv.cybedex.tucano.feature.vod.VodScreens.find;
import static tv.cybedex.tucano.feature.vod.VodScreens.held;
import static tv.cybedex.tucano.feature.vod.VodScreens.item;
import static tv.cybedex.tucano.feature.vod.VodScreens.shown;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.media3.common.Player;
import androidx.recyclerview.widget.RecyclerView;

import co.belnetra.platform.AppPlayerTestSide;

import com.calvaren.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import radio.RadioPlayer;

import tv.cybedex.tucano.feature.deeplink.DeeplinkActivity;
import tv.cybedex.tucano.feature.live.details.LiveDetailsActivity;
import tv.cybedex.tucano.feature.live.details.page.NoSubscriptionDialogFragment;
import tv.cybedex.tucano.feature.live.details.service.RadioChannelService;
import tv.cybedex.tucano.feature.live.livechannels.LiveChannelsActivity;
import tv.cybedex.tucano.feature.navigation.NavigationEntry;
import tv.cybedex.tucano.feature.vod.VodScreens;
import tv.cybedex.tucano.main.MainActivity;

/**
 * Live TV from the app's start and a login as Anna, against the back-end stand-in's channels
 * (live.json): the list and its filters, the search, a channel's details and its stream played
 * behind the Belnetra SDK gate (opened from the test side only), the no-subscription dialog, the
 * favourites, a radio channel through the radio service and the app's link to live TV. The screen is tall enough to show every channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class LiveChannelsActivityTest {
    /**
     * The channel names the list must show, in no particular order.
     */
    private static final String[] ALL = {"Harbour One", "City News", "Stadium Live", "World News 24", "Radio Coast"};

    private AppPlayerTestSide.Movie movie;
    private VodScreens app;

    @Before
    public void setUp() throws Exception {
        movie = new AppPlayerTestSide.Movie("city-news.mkv", 10, "eng", "eng");
        // The property is set before VodScreens is created and stays in place until tearDown.
        System.setProperty("backend.media", movie.base());
        app = new VodScreens();
    }

    @After
    public void tearDown() {
        app.close();
        movie.close();
        // System properties are JVM-wide, so clearing them here keeps the value from reaching the
        // next test.
        System.clearProperty("backend.media");
    }

    /** Logs in, then opens live TV from the drawer. */
    private LiveChannelsActivity openLive() throws Exception {
        Activity main = app.logIn();
        RecyclerView drawer = main.findViewById(R.id.fragment_navigation_recycler_view);
        // A RecyclerView only binds rows near its visible positions, so the live entry is scrolled
        // into view before its text is looked up and its parent row clicked.
        drawer.scrollToPosition(NavigationEntry.LIVE.getIndex());
        ((View) held(drawer, main.getString(R.string.navigation_live)).getParent()).performClick();
        return app.openNext();
    }

    private static View channels(Activity live) {
        return live.findViewById(R.id.live_channels_list);
    }

    /**
     * label is a string resource id, resolved against the activity to find the filter chip.
     */
    private static void tapFilter(Activity live, int label) throws InterruptedException {
        item(shown(live.findViewById(R.id.live_filters_list), live.getString(label))).performClick();
    }

    private static View dialogView() throws InterruptedException {
        // Waits for the newest dialog to be showing, then returns its decor view so the dialog's
        // own views can be searched.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void theListShowsTheBackEndsChannelsAndACategoryNarrowsThem() throws Exception {
        LiveChannelsActivity live = openLive();
        for (String name : ALL) {
            shown(channels(live), name);
        }
        // Each channel shows the programme on now, from the guide (its title changes by the day).
        String now = ((TextView) item(find(channels(live), "Radio Coast")).findViewById(R.id.tv_program_name)).getText().toString();
        // now is passed as the assertion message, so a failure prints the title actually shown.
        assertTrue(now, now.equals("Coast Hits") || now.equals("Coast Jazz"));

        tapFilter(live, R.string.live_filter_category);
        shown(dialogView(), "news").performClick();
        // Harbour One leaving the list is the sign the news filter has been applied. Only after
        // that are the remaining rows checked.
        waitFor(() -> find(channels(live), "Harbour One") == null);
        shown(channels(live), "City News");
        shown(channels(live), "World News 24");
        assertNull(find(channels(live), "Stadium Live"));
        shown(live.findViewById(R.id.live_filters_list), "news");

        // Reset brings back Stadium Live, which the news filter had hidden.
        tapFilter(live, R.string.live_filter_reset);
        shown(channels(live), "Stadium Live");
    }

    @Test
    public void theSearchFindsAChannelByNameAndNoneForAnUnknownOne() throws Exception {
        LiveChannelsActivity live = openLive();
        shown(channels(live), "Radio Coast");
        tapFilter(live, R.string.live_filter_search);
        View search = dialogView();
        ((EditText) search.findViewById(R.id.search_field)).setText("coast");
        waitFor(() -> find(search, "City News") == null);
        shown(search.findViewById(R.id.search_recycler_view), "Radio Coast");

        ((EditText) search.findViewById(R.id.search_field)).setText("Weather Channel");
        // An unknown name leaves no rows and shows the empty-result view.
        waitFor(() -> search.findViewById(R.id.no_result_view).isShown());
        assertNull(find(search.findViewById(R.id.search_recycler_view), "Radio Coast"));
    }

    @Test
    public void aChannelOpensItsDetailsAndPlaysItsStream() throws Exception {
        // The gate must be open before the details screen creates its player, or playback fails
        // the way the next test expects.
        AppPlayerTestSide.activateSdk();
        LiveChannelsActivity live = openLive();
        item(shown(channels(live), "City News")).performClick();
        LiveDetailsActivity details = app.openNext();

        shown(details.findViewById(R.id.live_details_channel_name), "City News");
        Player player = player(details);
        waitFor(player::isPlaying);
    }

    @Test
    public void withTheSdkGateClosedTheChannelShowsTheAppsError() throws Exception {
        // This path needs the gate closed, so the assertion rules out its being left open.
        assertFalse(AppPlayerTestSide.isSdkActive());
        LiveChannelsActivity live = openLive();
        item(shown(channels(live), "City News")).performClick();
        LiveDetailsActivity details = app.openNext();

        // The failure shows up as a toast carrying the app's video loading error string.
        waitFor(() -> details.getString(R.string.error_player_video_loading).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(player(details).isPlaying());
    }

    @Test
    public void aChannelWithoutSubscriptionShowsTheNoSubscriptionDialog() throws Exception {
        AppPlayerTestSide.activateSdk();
        LiveChannelsActivity live = openLive();
        View row = item(shown(channels(live), "Stadium Live"));
        // The lock icon is already visible on the row before the click.
        assertTrue(row.findViewById(R.id.iv_content_lock).isShown());
        row.performClick();
        LiveDetailsActivity details = app.openNext();

        // The dialog fragment is tagged with its class name; the test waits for the fragment, then
        // for its dialog to be showing.
        waitFor(() -> details.getSupportFragmentManager().findFragmentByTag(NoSubscriptionDialogFragment.class.getName()) != null);
        DialogFragment dialog = (DialogFragment) details.getSupportFragmentManager()
                .findFragmentByTag(NoSubscriptionDialogFragment.class.getName());
        waitFor(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
        assertFalse(player(details).isPlaying());
    }

    @Test
    public void aLongPressMakesAChannelAFavouriteAtTheBackEnd() throws Exception {
        LiveChannelsActivity live = openLive();
        // City News is Anna's favourite already.
        shown(channels(live), "City News");
        // The icon is waited for, because favourites arrive after the rows are first shown.
        waitFor(() -> item(find(channels(live), "City News")).findViewById(R.id.iv_favourite).isShown());
        View harbour = item(shown(channels(live), "Harbour One"));
        assertFalse(harbour.findViewById(R.id.iv_favourite).isShown());
        harbour.performLongClick();
        waitFor(() -> item(find(channels(live), "Harbour One")).findViewById(R.id.iv_favourite).isShown());

        // A fresh list screen still marking Harbour One proves the favourite persisted beyond the
        // first screen's state.
        LiveChannelsActivity again = app.open(new Intent(live, LiveChannelsActivity.class));
        waitFor(() -> find(channels(again), "Harbour One") != null
                && item(find(channels(again), "Harbour One")).findViewById(R.id.iv_favourite).isShown());
    }

    @Test
    public void aRadioChannelPlaysThroughTheRadioService() throws Exception {
        // try-with-resources closes the radio movie at the end; the property now points at its
        // base until tearDown clears it.
        try (AppPlayerTestSide.Movie radio = new AppPlayerTestSide.Movie("radio-coast.mkv", 10, "eng", "eng")) {
            System.setProperty("backend.media", radio.base());
            // The system's side of binding: the service made and its binder handed to the app.
            RadioChannelService service = Robolectric.buildService(RadioChannelService.class).create().get();
            RadioChannelService.LocalBinder binder = (RadioChannelService.LocalBinder) service.onBind(null);
            // From here on, a bindService call for this component receives the binder made above.
            shadowOf(app.screens.app).setComponentNameAndServiceForBindService(
                    new ComponentName(app.screens.app, RadioChannelService.class), binder);
            LiveChannelsActivity live = openLive();
            item(shown(channels(live), "Radio Coast")).performClick();
            LiveDetailsActivity details = app.openNext();

            waitFor(() -> binder.getPlayer() != null && binder.getPlayer().isPlaying());
            boolean radioStarted = false;
            // Drains every started service; getNextStartedService returns null once the queue is
            // empty, and the or-assignment keeps the flag true once RadioChannelService is seen.
            for (Intent started; (started = shadowOf(app.screens.app).getNextStartedService()) != null; ) {
                radioStarted |= RadioChannelService.class.getName().equals(started.getComponent().getClassName());
            }
            assertTrue(radioStarted);
            assertEquals("Radio Coast", binder.getMediaSource().getName());
            // The audio plays through the service's player, so the details screen's own player
            // stays idle.
            assertFalse(player(details).isPlaying());

            // A service destroyed with no task removed first stops its player.
            RadioPlayer player = binder.getPlayer();
            service.onDestroy();
            assertFalse(player.isPlaying());
        }
    }

    @Test
    public void theAppsLinkToLiveOpensTheLiveScreen() throws Exception {
        app.logIn();
        // setup takes the deep-link activity through create, start and resume with the live URI.
        Robolectric.buildActivity(DeeplinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("tucano://live"))).setup();
        Intent home = app.screens.nextStarted();
        // The link first starts MainActivity; opening that then starts the live screen, which
        // openNext builds.
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        app.open(home);
        LiveChannelsActivity live = app.openNext();
        shown(channels(live), "Harbour One");
    }

    private static Player player(LiveDetailsActivity details) {
        // The media3 PlayerView is the SDK's native view nested inside the screen's player
        // container, and it holds the Player being checked.
        androidx.media3.ui.PlayerView view = details.findViewById(R.id.live_player_view)
                .findViewById(co.belnetra.platform.R.id.id_native_player_view);
        return view.getPlayer();
    }
}
