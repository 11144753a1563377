/*
 * Drives the VOD movie-list screens in Robolectric and checks which screen each click starts and
 * with which extras. Each test opens the VOD home through VodScreens, then reaches a list either
 * by tapping through the home and the category pager or by calling MovieListActivity.start with
 * catalog 110. VodScreens belongs to one test and is closed after it, and its nextStarted hands
 * back the intent that a click launched. The last test takes over RxJava's io scheduler so that it
 * decides the order in which the list's back-end requests complete.
 */
package tv.cybedex.tucano.feature.vod.vodmovielist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static tv.cybedex.tucano.feature.vod.VodScreens.held;
import static tv.cybedex.tucano.feature.vod.VodScreens.item;
import static tv.cybedex.tucano.feature.vod.VodScreens.page;
import static tv.cybedex.tucano.feature.vod.VodScreens.shown;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.calvaren.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ki.ContentRequest;
import ki.RentalMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.cybedex.tucano.feature.login.TucanoScreens;
import tv.cybedex.tucano.feature.subscription.OffersActivity;
import tv.cybedex.tucano.feature.vod.VodScreens;
import tv.cybedex.tucano.feature.vod.player.PlayerLauncher;
import tv.cybedex.tucano.feature.vod.player.VODPlayerActivity;
import tv.cybedex.tucano.feature.vod.voddetails.VodDetailsActivity;
import tv.cybedex.tucano.feature.vod.vodhome.VodActivity;

import viewmodel.MovieListViewModel;

/** The movie lists, opened from the VOD screens, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MovieListActivityTest {
    /**
     * Made anew in setUp and closed in tearDown, so each test starts from its own VOD home.
     */
    private VodScreens vod;
    private VodActivity home;

    @Before
    public void setUp() throws Exception {
        vod = new VodScreens();
        home = vod.openVodHome();
    }

    @After
    public void tearDown() {
        vod.close();
    }

    @Test
    public void simpleListShowsTheCategorysMoviesAndOneOpensAmongThem() throws Exception {
        ((View) shown(home.findViewById(R.id.vod_home_secondary_container), "Movies").getParent()).performClick();
        View categoryPager = vod.openNext().findViewById(R.id.view_pager);
        // Clicking the Drama page of the category pager leads to SimpleMovieListActivity, which
        // openNext returns.
        page(held(categoryPager, "Drama")).performClick();
        SimpleMovieListActivity drama = vod.openNext();
        View grid = drama.findViewById(R.id.movie_list);

        shown(grid, "The Quiet Harbour");
        // The click goes to the item's image view, which is where these tests expect a click to
        // launch the next screen.
        item(shown(grid, "Northern Line")).findViewById(R.id.item_imageview).performClick();

        Intent details = vod.screens.nextStarted();
        assertEquals(VodDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen receives a ContentRequest under VodDetailsActivity's params key;
        // Northern Line is expected as asset 3 in catalog 111.
        ContentRequest request = details.getParcelableExtra(VodDetailsActivity.getParamsKey());
        assertEquals(3L, request.getAssetId());
        assertEquals(111L, request.getCatalogId());
    }

    @Test
    public void aMovieTheAccountMayWatchPlaysAndOneWithoutARightOpensTheOffers() throws Exception {
        // Calling start with catalog 110 skips the home navigation; the started activity is then
        // picked up with openNext.
        MovieListActivity.start(home, 110);
        MovieListActivity movies = vod.openNext();
        View grid = movies.findViewById(R.id.movie_list);

        // The account may watch Northern Line, so the click launches the player directly with a
        // RentalMessage for asset 3.
        item(shown(grid, "Northern Line")).findViewById(R.id.item_imageview).performClick();
        Intent player = vod.screens.nextStarted();
        assertEquals(VODPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(3L, ((RentalMessage) player.getParcelableExtra(PlayerLauncher.EXTRA_RENTAL_MESSAGE)).getAsset().getAssetId());

        // After switching to Comedy, Paper Kites has no right on the account, so its click opens
        // OffersActivity with ITEM_IDS holding the single id 12.
        item(shown(movies.findViewById(R.id.category_list), "Comedy")).performClick();
        item(shown(grid, "Paper Kites")).findViewById(R.id.item_imageview).performClick();
        Intent offers = vod.screens.nextStarted();
        assertEquals(OffersActivity.class.getName(), offers.getComponent().getClassName());
        assertArrayEquals(new int[]{12}, offers.getIntArrayExtra("ITEM_IDS"));
    }

    @Test
    public void listTitlesTheCatalogAndShowsTheMoviesOfTheCategoryPicked() throws Exception {
        MovieListActivity.start(home, 110);
        MovieListActivity movies = vod.openNext();
        Toolbar toolbar = movies.findViewById(R.id.toolbar);
        View grid = movies.findViewById(R.id.movie_list);

        // The toolbar title is filled in asynchronously, so the test waits until it reads Movies,
        // the title expected for catalog 110.
        TucanoScreens.waitFor(() -> "Movies".contentEquals(toolbar.getTitle()));
        // Before any pick, the grid shows the first category's movies, which include Northern
        // Line.
        shown(grid, "Northern Line");
        item(shown(movies.findViewById(R.id.category_list), "Comedy")).performClick();

        shown(grid, "Summer Fair");
        shown(grid, "Paper Kites");
    }

    @Test
    public void aCategoryPickedWhileTheFirstOneLoadsIsTheOneShown() throws Exception {
        // The app's requests wait until the test runs them, so the first category's movies come last.
        List<Runnable> requests = new CopyOnWriteArrayList<>();
        // Every io-scheduled task is appended to requests instead of running, so the test chooses
        // when each back-end reply arrives; the finally block resets the handler so later tests
        // get the normal io scheduler.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(requests::add));
        try {
            MovieListActivity.start(home, 110);
            MovieListActivity movies = vod.openNext();
            MovieListViewModel model = new ViewModelProvider(movies).get(MovieListViewModel.class);
            // runAll always returns false, so this wait keeps running queued requests until the
            // categories are loaded; whatever is queued at that point is kept aside as
            // dramaLoading.
            TucanoScreens.waitFor(() -> model.categories.getValue() != null || runAll(requests));
            List<Runnable> dramaLoading = new ArrayList<>(requests);
            requests.clear();
            // Comedy's requests run at once, so Comedy's movies arrive while the Drama load is
            // still held back.
            item(shown(movies.findViewById(R.id.category_list), "Comedy")).performClick();
            runAll(requests);
            View grid = movies.findViewById(R.id.movie_list);
            shown(grid, "Summer Fair");

            // The stale Drama load finishes last; once loading ends, the grid must still show
            // Summer Fair and must not show Northern Line.
            runAll(dramaLoading);
            TucanoScreens.waitFor(() -> !model.getLoading().getValue());
            shown(grid, "Summer Fair");
            assertNull(VodScreens.find(grid, "Northern Line"));
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
    }

    /**
     * Runs queued tasks in order until none are left, including any that a task queues while it
     * runs, and returns false so that it can sit inside a waitFor condition without ending the
     * wait.
     */
    private static boolean runAll(List<Runnable> requests) {
        while (!requests.isEmpty()) {
            requests.remove(0).run();
        }
        return false;
    }
}
