package tv.cybedex.tucano.feature.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static tv.cybedex.tucano.feature.login.TucanoScreens.waitFor;
import static tv.cybedex.tucano.feature.vod.VodScreens.find;
import static tv.cybedex.tucano.feature.vod.VodScreens.held;
import static tv.cybedex.tucano.feature.vod.VodScreens.item;
import static tv.cybedex.tucano.feature.vod.VodScreens.shown;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.calvaren.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import params.EpgChannelsParams;

import tv.cybedex.tucano.feature.deeplink.DeeplinkActivity;
import tv.cybedex.tucano.feature.live.details.LiveDetailsActivity;
import tv.cybedex.tucano.feature.live.epg.view.EPGChannelHeaderView;
import tv.cybedex.tucano.feature.live.epgchannels.channel.EpgChannelsActivity;
import tv.cybedex.tucano.feature.navigation.NavigationEntry;
import tv.cybedex.tucano.feature.vod.VodScreens;

/**
 * The guide from the app's start and a login as Anna, on the back-end stand-in's guide
 * (live.json): each channel's programmes of the day chosen, one channel's programmes, a programme
 * opening the live details, the part of the day and the hour chosen, the app's link to the guide. Each slot of a channel's day schedule has two titles, one on a day
 * and the other on the next.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h1600dp")
public class EpgChannelsActivityTest {
    private static final String[][] SLOTS = {{"Headlines", "News Review"}, {"Football Live", "Tennis Live"},
            {"World Today", "World Tonight"}, {"Coast Hits", "Coast Jazz"}};

    private VodScreens app;

    @Before
    public void setUp() throws Exception {
        app = new VodScreens();
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** Logs in, then opens the guide from the drawer. */
    private EpgChannelsActivity openGuide() throws Exception {
        Activity main = app.logIn();
        RecyclerView drawer = main.findViewById(R.id.fragment_navigation_recycler_view);
        drawer.scrollToPosition(NavigationEntry.EPG.getIndex());
        ((View) held(drawer, main.getString(R.string.navigation_epg)).getParent()).performClick();
        return app.openNext();
    }

    /** The title of the slot the grid shows, waiting for one of the two. */
    private static int shownTitle(View grid, String[] slot) throws InterruptedException {
        waitFor(() -> find(grid, slot[0]) != null || find(grid, slot[1]) != null);
        return find(grid, slot[0]) != null ? 0 : 1;
    }

    @Test
    public void theGuideShowsEachChannelsProgrammesOfTheDayAndAnotherDayShowsThatDays() throws Exception {
        EpgChannelsActivity guide = openGuide();
        View grid = guide.findViewById(R.id.epg_grid);
        int[] today = new int[SLOTS.length];
        for (int i = 0; i < SLOTS.length; i++) {
            today[i] = shownTitle(grid, SLOTS[i]);
            // A day's title is the same on every channel's same slot of the day.
            assertEquals(today[0], today[i]);
        }

        item(shown(guide.findViewById(R.id.epg_tabs_list), guide.getString(R.string.common_tomorrow))).performClick();
        waitFor(() -> find(grid, SLOTS[0][1 - today[0]]) != null);
        for (String[] slot : SLOTS) {
            shown(grid, slot[1 - today[0]]);
            assertNull(find(grid, slot[today[0]]));
        }
    }

    @Test
    public void aChannelsHeaderShowsItsProgrammesWhichOpenTheLiveDetails() throws Exception {
        EpgChannelsActivity guide = openGuide();
        View grid = guide.findViewById(R.id.epg_grid);
        int day = shownTitle(grid, SLOTS[0]);
        // City News is the second column.
        RecyclerView columns = (RecyclerView) grid;
        waitFor(() -> columns.getChildCount() > 1);
        columns.getChildAt(1).findViewById(R.id.item_epg_channel_header).performClick();

        View programmes = guide.findViewById(R.id.epg_channel_programmes);
        View evening = item(shown(programmes, day == 0 ? "Evening News" : "Debate"));
        shown(programmes, SLOTS[0][day]);
        assertNull(find(programmes, "Coast Hits"));
        assertEquals("City News", String.valueOf(((Toolbar) guide.findViewById(R.id.toolbar)).getTitle()));
        evening.performClick();
        LiveDetailsActivity details = app.openNext();
        shown(details.findViewById(R.id.live_details_channel_name), "City News");
        shown(details.findViewById(R.id.live_details_programme), day == 0 ? "Evening News" : "Debate");
    }

    @Test
    public void aTapOnAHeaderViewReachesItsHeaderListener() {
        EPGChannelHeaderView header = new EPGChannelHeaderView(RuntimeEnvironment.getApplication(), null);
        int[] taps = {0};
        header.setOnEPGHeaderClickListener((position, data) -> taps[0]++);

        header.performClick();

        assertEquals(1, taps[0]);
    }

    /** The programme at the top of the first channel's column (Harbour One's). */
    private static String firstShown(EpgChannelsActivity guide) {
        RecyclerView columns = guide.findViewById(R.id.epg_grid);
        RecyclerView column = columns.getChildAt(0).findViewById(R.id.item_epg_channel_content);
        View top = column.getChildAt(0);
        return top == null ? null : ((TextView) top.findViewById(R.id.item_epg_event_subtitle_textview)).getText().toString();
    }

    @Test
    @Config(qualifiers = "w1200dp-h400dp")
    public void thePartOfDayAndHourChosenScrollEachChannelToItsProgrammeThen() throws Exception {
        EpgChannelsActivity guide = openGuide();
        // World News 24's one programme of the day, whatever the time now.
        shownTitle(guide.findViewById(R.id.epg_grid), SLOTS[2]);

        guide.findViewById(R.id.epg_choose_daytime).performClick();
        tapInDialog(guide.getString(R.string.epg_noon));
        // Harbour One's programme from 6:00 to 14:00.
        waitFor(() -> "Good Morning".equals(firstShown(guide)) || "Morning Show".equals(firstShown(guide)));

        // Harbour One's programme from 14:00 to midnight.
        guide.findViewById(R.id.epg_choose_daytime).performClick();
        tapInDialog(guide.getString(R.string.epg_evening));
        waitFor(() -> "Afternoon Movie".equals(firstShown(guide)) || "Family Evening".equals(firstShown(guide)));

        guide.findViewById(R.id.epg_choose_hour).performClick();
        tapInDialog("03:00");
        waitFor(() -> "Night Films".equals(firstShown(guide)) || "Late Classics".equals(firstShown(guide)));
    }

    /** Taps the text in the dialog shown last. */
    private static void tapInDialog(String text) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    @Test
    public void theAppsLinkToTheGuideOpensIt() throws Exception {
        app.logIn();
        Robolectric.buildActivity(DeeplinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("tucano://epg"))).setup();
        app.open(app.screens.nextStarted());
        EpgChannelsActivity guide = app.openNext();
        shownTitle(guide.findViewById(R.id.epg_grid), SLOTS[3]);
    }

    @Test
    public void theGuideOpenedOnOneChannelShowsItsProgrammes() throws Exception {
        Activity main = app.logIn();
        EpgChannelsActivity.start(main, new EpgChannelsParams(3));
        EpgChannelsActivity guide = app.openNext();
        View programmes = guide.findViewById(R.id.epg_channel_programmes);
        waitFor(() -> find(programmes, "Football Live") != null || find(programmes, "Tennis Live") != null);
        assertNull(find(programmes, "Headlines"));
        assertNull(find(programmes, "News Review"));
    }
}
