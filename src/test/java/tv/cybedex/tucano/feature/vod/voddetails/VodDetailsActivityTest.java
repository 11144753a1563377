/*
 * Opens the asset details screen through its launcher with an asset id and a catalog id, against
 * the shared harness's test back end. It waits on the toolbar title, the options menu and view
 * model data instead of fixed delays. The tests page through a catalog, add and remove a favourite
 * and read the stored favourites back from the repository, and check that a visitor is sent to
 * login. They also play an asset through the player SDK's test side with a local movie, and drive
 * the shadowed cast session manager. Setup and teardown both reset that shadow so no session state
 * carries over between tests.
 */
package tv.cybedex.tucano.feature.vod.voddetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.cybedex.tucano.feature.login.TucanoScreens.waitFor;

import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import co.belnetra.platform.AppPlayerTestSide;

import com.calvaren.R;

import java.util.List;

import ki.ContentRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import repository.VodRepository;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.feature.chromecast.CastDialogFragment;
import tv.cybedex.tucano.feature.login.LoginActivity;
import tv.cybedex.tucano.feature.vod.ShadowCastContext.ShadowSessionManager;
import tv.cybedex.tucano.feature.vod.VodScreens;
import tv.cybedex.tucano.feature.vod.player.VODPlayerActivity;

import viewmodel.NoSubscriptionViewModel;

/** The details of assets and the favourites, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VodDetailsActivityTest {
    private VodScreens vod;

    @Before
    public void setUp() throws Exception {
        vod = new VodScreens();
        ShadowSessionManager.reset();
        // The media routes of an earlier test's app (Robolectric resets the platform's router, not
        // androidx's): the device choice starts from this app's.
        ReflectionHelpers.setStaticField(androidx.mediarouter.media.MediaRouter.class, "sGlobal", null);
    }

    @After
    public void tearDown() {
        ShadowSessionManager.reset();
        vod.close();
    }

    /**
     * Launches details from the given screen with a request of asset and catalog id, then builds
     * the activity that was started.
     */
    private VodDetailsActivity open(android.app.Activity from, long assetId, long catalogId) throws Exception {
        VodDetailsActivity.LAUNCHER.launch(from, new ContentRequest(assetId, catalogId));
        return vod.openNext();
    }

    private static String title(VodDetailsActivity details) {
        CharSequence title = ((Toolbar) details.findViewById(R.id.toolbar)).getTitle();
        // Returns the toolbar title, or an empty string while none is set, so the waits can
        // compare it without a null check.
        return title == null ? "" : title.toString();
    }

    /** The play button of the page showing the title. */
    private static View playButton(VodDetailsActivity details, String title) throws InterruptedException {
        // The pager page whose view shows the given title.
        View page = VodScreens.page(VodScreens.shown(details.findViewById(R.id.view_pager), title));
        // A page plays once it knows the active profile, which it asks for when shown.
        NoSubscriptionViewModel profiles = new ViewModelProvider(details).get(NoSubscriptionViewModel.class);
        waitFor(() -> profiles.profileData().getValue() != null);
        return page.findViewById(R.id.video_button);
    }

    private static Menu menu(VodDetailsActivity details) throws InterruptedException {
        // The options menu is built after the asset loads, so wait until it exists and has items.
        waitFor(() -> shadowOf(details).getOptionsMenu() != null && shadowOf(details).getOptionsMenu().size() > 0);
        return shadowOf(details).getOptionsMenu();
    }

    @Test
    public void pagesThroughTheCatalogFromTheAssetAskedFor() throws Exception {
        VodDetailsActivity details = open(vod.logIn(), 3, 111);
        ViewPager pager = details.findViewById(R.id.view_pager);

        // Asset 3 is the second of catalog 111's two assets, so the pager opens on index 1, and
        // moving to 0 shows the first.
        waitFor(() -> "Northern Line".equals(title(details)));
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(0);
        waitFor(() -> "The Quiet Harbour".equals(title(details)));
    }

    @Test
    public void addingAndRemovingAFavouriteReachesTheBackEnd() throws Exception {
        // The back end starts with asset 2 as the only favourite; adding 4 gives [2, 4], and
        // removing it gives [2] again.
        VodDetailsActivity details = open(vod.logIn(), 4, -1);
        waitFor(() -> "Summer Fair".equals(title(details)));
        assertNotNull(menu(details).findItem(R.id.menu_add_favorite));

        details.onOptionsItemSelected(menu(details).findItem(R.id.menu_add_favorite));

        // The menu swaps add for remove only after the back end answers, hence the wait.
        waitFor(() -> shadowOf(details).getOptionsMenu().findItem(R.id.menu_remove_favorite) != null);
        assertEquals(List.of(2L, 4L), favouriteIds());

        details.onOptionsItemSelected(menu(details).findItem(R.id.menu_remove_favorite));

        waitFor(() -> shadowOf(details).getOptionsMenu().findItem(R.id.menu_add_favorite) != null);
        assertEquals(List.of(2L), favouriteIds());
    }

    @Test
    public void aVisitorIsAskedToLogInToKeepAFavourite() throws Exception {
        // Opened from the login screen without logging in, so choosing the favourite starts login
        // instead.
        VodDetailsActivity details = open(vod.screens.startLogin(), 1, -1);
        waitFor(() -> "The Quiet Harbour".equals(title(details)));

        details.onOptionsItemSelected(menu(details).findItem(R.id.menu_add_favorite));

        assertEquals(LoginActivity.class.getName(), vod.screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void thePlayButtonPlaysTheAssetBehindTheSdkGate() throws Exception {
        // Turns on the player SDK's test side and serves a local movie file with its language
        // tracks. The back end finds the movie through a system property, which the finally block
        // clears.
        AppPlayerTestSide.activateSdk();
        try (AppPlayerTestSide.Movie movie = new AppPlayerTestSide.Movie("quiet-harbour.mkv", 10, "eng", "fre", "eng")) {
            System.setProperty("backend.media", movie.base());
            VodDetailsActivity details = open(vod.logIn(), 1, -1);
            playButton(details, "The Quiet Harbour").performClick();

            VODPlayerActivity playing = vod.openNext();
            androidx.media3.ui.PlayerView view = playing.getPlayerView().findViewById(co.belnetra.platform.R.id.id_native_player_view);
            // The native player view inside the SDK's view must reach a playing state, and the
            // activity's title must be the asset's.
            waitFor(() -> view.getPlayer() != null && view.getPlayer().isPlaying());
            assertEquals("The Quiet Harbour", playing.getTitle().toString());
        } finally {
            System.clearProperty("backend.media");
        }
    }

    @Test
    public void theCastSessionsChangesReachTheScreenAndThePlayGoesToItsCastController() throws Exception {
        VodDetailsActivity details = open(vod.logIn(), 1, -1);
        View play = playButton(details, "The Quiet Harbour");
        View progress = details.findViewById(R.id.progress_view);

        // A starting session shows the progress view; an ended session or a completed start hides
        // it.
        ShadowSessionManager.sessionStarting();
        assertEquals(View.VISIBLE, progress.getVisibility());
        ShadowSessionManager.sessionEnded();
        assertEquals(View.GONE, progress.getVisibility());
        ShadowSessionManager.sessionStarting();
        ShadowSessionManager.sessionStarted();
        assertEquals(View.GONE, progress.getVisibility());

        // With a session started, play opens the cast dialog under the tag "dialog" and starts no
        // activity.
        play.performClick();
        waitFor(() -> details.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        assertTrue(details.getSupportFragmentManager().findFragmentByTag("dialog") instanceof CastDialogFragment);
        assertNull(shadowOf(vod.screens.app).getNextStartedActivity());
    }

    /** The favourites the back end keeps for the user. */
    private List<Long> favouriteIds() throws InterruptedException {
        // One-slot array so the subscriber lambda can store the emitted list. The method waits for
        // that list, then maps the assets to their ids in order.
        Object[] result = new Object[1];
        VodRepository.getInstance(vod.screens.app).getFavorites().subscribe(assets -> result[0] = assets);
        waitFor(() -> result[0] != null);
        return ((List<AssetItem>) result[0]).stream().map(AssetItem::getAssetId).toList();
    }
}
