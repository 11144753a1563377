/*
 * Opens the category list screen from rows of the VOD home, with the shared harness serving the
 * catalogs, and checks which screens it starts. A category with sub-categories shows one tab and
 * pager page per child. The page clicked, or a tile's play button, decides what follows: a movie
 * list for a category, the player for a playable asset, details for a series. A category without
 * children shows its assets in a plain row with the pager hidden, and an asset without a right
 * leads to the offers. Loads are waited for, never assumed.
 */
package tv.cybedex.tucano.feature.vod.vodcategorylist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static tv.cybedex.tucano.feature.login.TucanoScreens.dialogMessage;
import static tv.cybedex.tucano.feature.login.TucanoScreens.waitFor;
import static tv.cybedex.tucano.feature.vod.VodScreens.held;
import static tv.cybedex.tucano.feature.vod.VodScreens.item;
import static tv.cybedex.tucano.feature.vod.VodScreens.page;
import static tv.cybedex.tucano.feature.vod.VodScreens.shown;

import android.content.Intent;
import android.view.View;

import com.calvaren.R;
import com.google.android.material.tabs.TabLayout;

import androidx.viewpager.widget.ViewPager;

import ki.ContentRequest;
import ki.RentalMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.cybedex.tucano.feature.subscription.OffersActivity;
import tv.cybedex.tucano.feature.vod.VodScreens;
import tv.cybedex.tucano.feature.vod.player.PlayerLauncher;
import tv.cybedex.tucano.feature.vod.player.VODPlayerActivity;
import tv.cybedex.tucano.feature.vod.voddetails.VodDetailsActivity;
import tv.cybedex.tucano.feature.vod.vodhome.VodActivity;
import tv.cybedex.tucano.feature.vod.vodmovielist.SimpleMovieListActivity;

/** The category list, opened from a row of the VOD home, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CategoryListActivityTest {
    private VodScreens vod;
    /**
     * The VOD home every test starts from; rows are found and clicked in its secondary container.
     */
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

    /**
     * Clicks the header that holds the row's title, then builds whatever activity that click
     * started and returns it as the category list.
     */
    private CategoryListActivity openRow(String title) throws Exception {
        ((View) shown(home.findViewById(R.id.vod_home_secondary_container), title).getParent()).performClick();
        return vod.openNext();
    }

    @Test
    public void showsTheCategoriesAsTabsAndACategoryOpensItsMovies() throws Exception {
        CategoryListActivity movies = openRow("Movies");
        TabLayout tabs = movies.findViewById(R.id.primary_main_category_tab_layout);
        // Tabs appear only once the catalog has loaded, so the test waits for all three before
        // reading their titles in order.
        waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("Drama", tabs.getTabAt(0).getText().toString());
        assertEquals("Comedy", tabs.getTabAt(1).getText().toString());
        assertEquals("Harbour Lights", tabs.getTabAt(2).getText().toString());

        // Clicking the Drama page opens its movie list with catalog id 111 and the title Drama as
        // extras.
        page(held(movies.findViewById(R.id.view_pager), "Drama")).performClick();

        Intent drama = vod.screens.nextStarted();
        assertEquals(SimpleMovieListActivity.class.getName(), drama.getComponent().getClassName());
        assertEquals(111L, drama.getLongExtra("KEY_CATALOG_ID", 0));
        assertEquals("Drama", drama.getStringExtra("KEY_TITLE"));
    }

    @Test
    public void theCatalogsAssetPlaysFromItsTile() throws Exception {
        CategoryListActivity movies = openRow("Movies");
        ViewPager pager = movies.findViewById(R.id.view_pager);
        // The adapter fills when the catalog arrives. Page 2 holds the Harbour Lights asset tile,
        // which is made current before its play button is pressed.
        waitFor(() -> pager.getAdapter().getCount() == 3);
        pager.setCurrentItem(2);

        page(held(pager, "Harbour Lights")).findViewById(R.id.video_button).performClick();

        Intent player = vod.screens.nextStarted();
        assertEquals(VODPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player receives a rental message for asset 7.
        assertEquals(7L, ((RentalMessage) player.getParcelableExtra(PlayerLauncher.EXTRA_RENTAL_MESSAGE)).getAsset().getAssetId());
    }

    @Test
    public void aSeriesOpensTheDetailsOfItsEpisodes() throws Exception {
        CategoryListActivity series = openRow("Series");

        // A series page opens details addressed by its catalog, 121, not by an asset.
        page(held(series.findViewById(R.id.view_pager), "Night Shift")).performClick();

        Intent details = vod.screens.nextStarted();
        assertEquals(VodDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(121L, ((ContentRequest) details.getParcelableExtra(VodDetailsActivity.getParamsKey())).getCatalogId());
    }

    @Test
    public void aCategoryWithoutSubCategoriesShowsItsAssetsInARow() throws Exception {
        // Clicking the Drama item in the home row, not a header, opens a category that has no
        // sub-categories.
        item(shown(home.findViewById(R.id.vod_home_secondary_container), "Drama")).performClick();
        CategoryListActivity drama = vod.openNext();
        View content = drama.findViewById(R.id.content_view);

        shown(content, "The Quiet Harbour");
        item(shown(content, "Northern Line")).performClick();

        // The pager stays hidden for such a category, and Northern Line opens details for asset 3.
        assertFalse(drama.findViewById(R.id.view_pager).isShown());
        Intent details = vod.screens.nextStarted();
        assertEquals(VodDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(3L, ((ContentRequest) details.getParcelableExtra(VodDetailsActivity.getParamsKey())).getAssetId());
    }

    @Test
    public void anAssetOfTheRowWithoutARightOpensTheOffers() throws Exception {
        item(shown(home.findViewById(R.id.vod_home_secondary_container), "Comedy")).performClick();
        CategoryListActivity comedy = vod.openNext();

        // Paper Kites has no right, so the offers screen opens with its id, 12, as the only item
        // id.
        item(shown(comedy.findViewById(R.id.content_view), "Paper Kites")).performClick();

        Intent offers = vod.screens.nextStarted();
        assertEquals(OffersActivity.class.getName(), offers.getComponent().getClassName());
        assertArrayEquals(new int[]{12}, offers.getIntArrayExtra("ITEM_IDS"));
    }

    @Test
    public void aCatalogTheBackEndDoesNotHoldShowsItsError() throws Exception {
        // Starts the list for catalog 999, which the back end does not hold; the error text comes
        // back in a dialog.
        CategoryListActivity.startWithCatalog(home, 999, "Gone");
        vod.openNext();

        assertEquals("Unknown catalog 999", dialogMessage());
    }
}
