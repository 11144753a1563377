/*
 * Checks the VOD home screen that the shared harness opens after a login, with catalogs from the
 * test back end. The first category fills the main pager strip, and every other category with
 * content gets a row in the secondary container. Clicks on tiles, row headers and row items start
 * the player, a category list or details. Tests find views by the text they show and inspect the
 * next started intent instead of opening the target screen.
 */
package tv.cybedex.tucano.feature.vod.vodhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static tv.cybedex.tucano.feature.login.TucanoScreens.waitFor;
import static tv.cybedex.tucano.feature.vod.VodScreens.find;
import static tv.cybedex.tucano.feature.vod.VodScreens.held;
import static tv.cybedex.tucano.feature.vod.VodScreens.item;
import static tv.cybedex.tucano.feature.vod.VodScreens.page;
import static tv.cybedex.tucano.feature.vod.VodScreens.shown;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.calvaren.R;

import ki.ContentRequest;
import ki.RentalMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.cybedex.tucano.feature.navigation.NavigationEntry;
import tv.cybedex.tucano.feature.vod.VodScreens;
import tv.cybedex.tucano.feature.vod.player.PlayerLauncher;
import tv.cybedex.tucano.feature.vod.player.VODPlayerActivity;
import tv.cybedex.tucano.feature.vod.vodcategorylist.CategoryListActivity;
import tv.cybedex.tucano.feature.vod.voddetails.VodDetailsActivity;

/** The VOD home, opened from the drawer after a login, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VodHomeFragmentTest {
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
    public void showsTheFirstCategoryAsMainStripAndARowPerOtherCategory() throws Exception {
        View root = home.findViewById(R.id.vod_home_secondary_container);
        shown(root, "Movies");
        shown(root, "Drama");
        shown(root, "Comedy");
        shown(root, "Night Shift");
        // A category with nothing in it shows no row.
        assertFalse(find(root, "Documentaries").isShown());

        ViewPager main = home.findViewById(R.id.vod_home_main_pager);
        // The main strip holds the first category's two assets in order; moving to page 1 shows
        // the second.
        assertEquals(2, main.getAdapter().getCount());
        held(main, "The Quiet Harbour");
        main.setCurrentItem(1);
        held(main, "Paper Kites");
    }

    @Test
    public void anAssetOfTheMainStripPlaysFromItsTile() throws Exception {
        View play = page(held(home.findViewById(R.id.vod_home_main_pager), "The Quiet Harbour")).findViewById(R.id.video_button);

        // The tile asks for the active profile first; play is pressed until it is known.
        Intent[] player = new Intent[1];
        // Each wait step clicks again and checks for a started intent, so the loop ends on the
        // first click made after the profile is known.
        waitFor(() -> {
            play.performClick();
            return (player[0] = shadowOf(vod.screens.app).getNextStartedActivity()) != null;
        });
        assertEquals(VODPlayerActivity.class.getName(), player[0].getComponent().getClassName());
        // The player intent carries a rental message for asset 1.
        assertEquals(1L, ((RentalMessage) player[0].getParcelableExtra(PlayerLauncher.EXTRA_RENTAL_MESSAGE)).getAsset().getAssetId());
    }

    @Test
    public void aRowOrACategoryOpensItsListAndASeriesItsEpisodes() throws Exception {
        View root = home.findViewById(R.id.vod_home_secondary_container);
        ((View) shown(root, "Movies").getParent()).performClick();
        Intent movies = vod.screens.nextStarted();
        assertEquals(CategoryListActivity.class.getName(), movies.getComponent().getClassName());
        assertEquals(110L, movies.getLongExtra("KEY_CATALOG_ID", 0));

        item(shown(root, "Drama")).performClick();
        assertEquals(111L, vod.screens.nextStarted().getLongExtra("KEY_CATALOG_ID", 0));

        item(shown(root, "Night Shift")).performClick();
        Intent details = vod.screens.nextStarted();
        assertEquals(VodDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(121L, ((ContentRequest) details.getParcelableExtra(VodDetailsActivity.getParamsKey())).getCatalogId());
    }
}
