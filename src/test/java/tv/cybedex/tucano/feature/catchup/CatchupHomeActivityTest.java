/*
 * Walks the catch-up screens through the VodScreens helper. setUp logs in, opens catch-up from the
 * navigation drawer and keeps the resulting CatchupHomeActivity. Each test taps rows, channels,
 * carousel pages or strip buttons and follows the next started activity. Most tests end in
 * details, which opens the started details screen, waits for its title and returns the
 * ContentRequest it was started with, so asset and catalog ids can be checked. tearDown closes the
 * helper after each test.
 */
package tv.cybedex.tucano.feature.catchup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static tv.cybedex.tucano.feature.vod.VodScreens.held;
import static tv.cybedex.tucano.feature.vod.VodScreens.item;
import static tv.cybedex.tucano.feature.vod.VodScreens.shown;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.calvaren.R;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import ki.ContentRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.cybedex.tucano.feature.deeplink.DeeplinkActivity;
import tv.cybedex.tucano.feature.login.TucanoScreens;
import tv.cybedex.tucano.feature.navigation.NavigationEntry;
import tv.cybedex.tucano.feature.vod.VodScreens;
import tv.cybedex.tucano.feature.vod.voddetails.VodDetailsActivity;
import tv.cybedex.tucano.feature.vod.vodmovielist.SimpleMovieListActivity;

/**
 * Catch-up, opened from home's drawer after a login from the app's start, against the back-end
 * stand-in (its catch-up catalog, channels and programmes from catchup.json).
 */
@RunWith(RobolectricTestRunner.class)
public class CatchupHomeActivityTest {
    private VodScreens vod;
    private CatchupHomeActivity home;

    @Before
    public void setUp() throws Exception {
        vod = new VodScreens();
        Activity main = vod.logIn();
        RecyclerView drawer = main.findViewById(R.id.fragment_navigation_recycler_view);
        // The drawer is a RecyclerView, so the catch-up entry is scrolled to first, making sure
        // its row exists before its label is looked up and its parent clicked.
        drawer.scrollToPosition(NavigationEntry.CATCHUP.getIndex());
        ((View) held(drawer, main.getString(R.string.navigation_catchup)).getParent()).performClick();
        home = vod.openNext();
    }

    @After
    public void tearDown() {
        vod.close();
    }

    @Test
    public void homeListsTheCategoriesAndChannelsAndACategoryOpensItsProgrammes() throws Exception {
        View rows = home.findViewById(R.id.catchup_home_secondary_container);
        View channels = home.findViewById(R.id.catchup_home_channels);
        shown(rows, "Sport");
        shown(rows, "Kids");
        // Highlights and Tucano Music are expected to be absent from the home lists, while their
        // siblings appear.
        assertNull(VodScreens.find(rows, "Highlights"));
        shown(channels, "Tucano One");
        shown(channels, "Tucano Sport");
        assertNull(VodScreens.find(channels, "Tucano Music"));

        ((View) shown(rows, "News").getParent()).performClick();
        // A plain category such as News opens SimpleMovieListActivity, which lists that category's
        // programmes.
        SimpleMovieListActivity news = vod.openNext();
        View grid = news.findViewById(R.id.movie_list);
        shown(grid, "Morning News");
        item(shown(grid, "Evening News")).findViewById(R.id.item_imageview).performClick();

        assertEquals(302L, details("Evening News").getAssetId());
    }

    @Test
    public void aCategoryOfCategoriesListsThemAndAProgrammeOpensItsDetails() throws Exception {
        ((View) shown(home.findViewById(R.id.catchup_home_secondary_container), "Kids").getParent()).performClick();
        // Kids holds sub-categories, so it opens CatchupCategoryListActivity rather than a
        // programme grid; that screen also lists programmes such as The Sleepy Owl.
        CatchupCategoryListActivity kids = vod.openNext();
        View rows = kids.findViewById(R.id.secondary_container);
        shown(rows, "Cartoons");

        item(shown(rows, "The Sleepy Owl")).performClick();

        assertEquals(305L, details("The Sleepy Owl").getAssetId());
    }

    @Test
    public void aChannelListsItsProgrammesInTheCatalog() throws Exception {
        item(shown(home.findViewById(R.id.catchup_home_channels), "Tucano Sport")).performClick();
        CatchupMovieListActivity sport = vod.openNext();
        View grid = sport.findViewById(R.id.movie_list);

        item(shown(grid, "Cup Final")).performClick();
        // Checked after the click: the channel's grid lists only its own programmes.
        assertNull(VodScreens.find(grid, "Morning News"));

        ContentRequest request = details("Cup Final");
        assertEquals(303L, request.getAssetId());
        // The request carries the catch-up catalog id, 200, as well as the asset id.
        assertEquals(200L, request.getCatalogId());
    }

    @Test
    public void theCarouselTellsWhenAProgrammeWasOnAndOpensIt() throws Exception {
        View carousel = home.findViewById(R.id.catchup_home_carousel);
        View page = shown(carousel, "Morning News");
        // A programme from today is labelled with the common_today string rather than a date.
        shown((View) page.getParent(), home.getString(R.string.common_today));

        ((View) page.getParent().getParent()).performClick();

        assertEquals(301L, details("Morning News").getAssetId());
    }

    @Test
    public void theCarouselDatesAProgrammeInTheDevicesTimeZone() throws Exception {
        // Morning News starts today at 08:00 UTC, which is 22:00 the day before in Honolulu.
        String dayBefore = LocalDate.now(ZoneOffset.UTC).minusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yy"));
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Honolulu"));
        try {
            // Reopening with home's own intent builds a new screen after the zone change, so its
            // dates are formatted in Honolulu time; the finally block restores the default zone
            // for the tests that follow.
            CatchupHomeActivity honolulu = vod.open(home.getIntent());
            View page = shown(honolulu.findViewById(R.id.catchup_home_carousel), "Morning News");
            shown((View) page.getParent(), dayBefore);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theMainStripHoldsTheFirstCategorysProgrammesAndOpensThem() throws Exception {
        RecyclerView strip = home.findViewById(R.id.catchup_home_main_list);
        // The strip fills asynchronously, so the test waits for both two adapter items and at
        // least one laid-out child before clicking.
        TucanoScreens.waitFor(() -> strip.getAdapter().getItemCount() == 2 && strip.getChildCount() > 0);

        strip.getChildAt(0).findViewById(R.id.video_button).performClick();

        ContentRequest request = details("Cup Final");
        assertEquals(303L, request.getAssetId());
        assertEquals(200L, request.getCatalogId());
    }

    @Test
    public void aLinkToCatchupOpensItsHome() throws Exception {
        Robolectric.buildActivity(DeeplinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("tucano://catchup"))).setup();
        // The next started screen is opened first; the screen it starts in turn must be
        // CatchupHomeActivity.
        vod.openNext();

        assertEquals(CatchupHomeActivity.class.getName(), vod.screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aCatalogTheBackEndDoesNotHoldShowsItsError() throws Exception {
        // 999 is a catalog id the back end does not hold, and its error is expected in a dialog.
        CatchupCategoryListActivity.launch(home, 999L, "Gone");
        vod.openNext();

        assertEquals("Unknown catalog 999", TucanoScreens.dialogMessage());
    }

    /** The details screen started, opened on the programme of the title. */
    private ContentRequest details(String title) throws Exception {
        // Consumes the next started intent, so details must be called after the click that starts
        // the details screen.
        Intent intent = vod.screens.nextStarted();
        VodDetailsActivity details = vod.open(intent);
        Toolbar toolbar = details.findViewById(R.id.toolbar);
        // The toolbar title is polled until it matches, so the details screen has loaded the
        // programme before the request is returned.
        TucanoScreens.waitFor(() -> title.contentEquals(String.valueOf(toolbar.getTitle())));
        return intent.getParcelableExtra(VodDetailsActivity.getParamsKey());
    }
}
