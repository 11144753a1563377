package tv.cybedex.tucano.feature.vod.voddetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static tv.cybedex.tucano.feature.login.TucanoScreens.waitFor;

import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.calvaren.R;

import java.util.List;

import ki.ContentRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import repository.VodRepository;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.feature.login.LoginActivity;
import tv.cybedex.tucano.feature.vod.VodScreens;

/** The details of assets and the favourites, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VodDetailsActivityTest {
    private VodScreens vod;

    @Before
    public void setUp() throws Exception {
        vod = new VodScreens();
    }

    @After
    public void tearDown() {
        vod.close();
    }

    private VodDetailsActivity open(android.app.Activity from, long assetId, long catalogId) throws Exception {
        VodDetailsActivity.LAUNCHER.launch(from, new ContentRequest(assetId, catalogId));
        return vod.openNext();
    }

    private static String title(VodDetailsActivity details) {
        CharSequence title = ((Toolbar) details.findViewById(R.id.toolbar)).getTitle();
        return title == null ? "" : title.toString();
    }

    private static Menu menu(VodDetailsActivity details) throws InterruptedException {
        waitFor(() -> shadowOf(details).getOptionsMenu() != null && shadowOf(details).getOptionsMenu().size() > 0);
        return shadowOf(details).getOptionsMenu();
    }

    @Test
    public void pagesThroughTheCatalogFromTheAssetAskedFor() throws Exception {
        VodDetailsActivity details = open(vod.logIn(), 3, 111);
        ViewPager pager = details.findViewById(R.id.view_pager);

        waitFor(() -> "Northern Line".equals(title(details)));
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(0);
        waitFor(() -> "The Quiet Harbour".equals(title(details)));
    }

    @Test
    public void addingAndRemovingAFavouriteReachesTheBackEnd() throws Exception {
        VodDetailsActivity details = open(vod.logIn(), 4, -1);
        waitFor(() -> "Summer Fair".equals(title(details)));
        assertNotNull(menu(details).findItem(R.id.menu_add_favorite));

        details.onOptionsItemSelected(menu(details).findItem(R.id.menu_add_favorite));

        waitFor(() -> shadowOf(details).getOptionsMenu().findItem(R.id.menu_remove_favorite) != null);
        assertEquals(List.of(2L, 4L), favouriteIds());

        details.onOptionsItemSelected(menu(details).findItem(R.id.menu_remove_favorite));

        waitFor(() -> shadowOf(details).getOptionsMenu().findItem(R.id.menu_add_favorite) != null);
        assertEquals(List.of(2L), favouriteIds());
    }

    @Test
    public void aVisitorIsAskedToLogInToKeepAFavourite() throws Exception {
        VodDetailsActivity details = open(vod.screens.startLogin(), 1, -1);
        waitFor(() -> "The Quiet Harbour".equals(title(details)));

        details.onOptionsItemSelected(menu(details).findItem(R.id.menu_add_favorite));

        assertEquals(LoginActivity.class.getName(), vod.screens.nextStarted().getComponent().getClassName());
    }

    /** The favourites the back end keeps for the user. */
    private List<Long> favouriteIds() throws InterruptedException {
        Object[] result = new Object[1];
        VodRepository.getInstance(vod.screens.app).getFavorites().subscribe(assets -> result[0] = assets);
        waitFor(() -> result[0] != null);
        return ((List<AssetItem>) result[0]).stream().map(AssetItem::getAssetId).toList();
    }
}
