/*
 * Tests home's own content after a login. Each test serves a movie file for playback, logs in,
 * selects a profile and opens home through VodScreens. The tests check the three-page main strip
 * and the secondary rows (titles, item counts, progress, live channels). They also check where
 * each click leads, reading every started intent from vod.screens.nextStarted in the order the
 * starts happened. Playback cases cover the SDK gate open and closed, an asset without a right
 * leading to the offers, the parental code of a kid profile, and a visitor sent to log in.
 */
package tv.cybedex.tucano.feature.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static tv.cybedex.tucano.feature.login.TucanoScreens.waitFor;
import static tv.cybedex.tucano.feature.vod.VodScreens.find;
import static tv.cybedex.tucano.feature.vod.VodScreens.held;
import static tv.cybedex.tucano.feature.vod.VodScreens.item;
import static tv.cybedex.tucano.feature.vod.VodScreens.page;
import static tv.cybedex.tucano.feature.vod.VodScreens.shown;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.belnetra.platform.AppPlayerTestSide;

import com.calvaren.R;
import com.mikepenz.fastadapter.FastAdapter;

import dg.LiveArgs;

import ki.ContentRequest;
import ki.RentalMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import repository.ProfileRepository;

import tv.cybedex.tucano.common.restservice.pojo.user.profile.Profile;
import tv.cybedex.tucano.feature.home.main.HomeMainContentItem;
import tv.cybedex.tucano.feature.live.details.LiveDetailsActivity;
import tv.cybedex.tucano.feature.login.LoginActivity;
import tv.cybedex.tucano.feature.login.TucanoScreens;
import tv.cybedex.tucano.feature.subscription.OffersActivity;
import tv.cybedex.tucano.feature.vod.VodScreens;
import tv.cybedex.tucano.feature.vod.player.PlayerLauncher;
import tv.cybedex.tucano.feature.vod.player.VODPlayerActivity;
import tv.cybedex.tucano.feature.vod.vodcategorylist.CategoryListActivity;
import tv.cybedex.tucano.feature.vod.voddetails.VodDetailsActivity;
import tv.cybedex.tucano.feature.vod.vodhome.VodActivity;
import tv.cybedex.tucano.main.MainActivity;

/**
 * Home's own content after a login from the launcher, against the back-end stand-in: the main
 * strip of tiles (HomeSubFragment) and the rows of the back end's home content; Anna's option
 * gives package 14, not 12 (Paper Kites).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private AppPlayerTestSide.Movie movie;
    private VodScreens vod;

    @Before
    public void setUp() throws Exception {
        // The movie is served locally, and its base address goes into the "backend.media" system
        // property, from which media requests are answered. tearDown clears the property again.
        movie = new AppPlayerTestSide.Movie("quiet-harbour.mkv", 10, "eng", "fre", "eng");
        System.setProperty("backend.media", movie.base());
        vod = new VodScreens();
    }

    @After
    public void tearDown() {
        // The screens close before the movie they play from. The property is cleared last, so the
        // next test starts without it.
        vod.close();
        movie.close();
        System.clearProperty("backend.media");
    }

    /** Logs Anna in from the launcher, makes the profile the active one and opens home. */
    private MainActivity openHome(String profileName) throws Exception {
        TucanoScreens.logIn(vod.screens.startLogin(), "anna@example.com", "secret-1");
        Intent home = vod.screens.nextStarted();
        ProfileRepository profiles = new ProfileRepository(vod.screens.app);
        Object[] done = new Object[1];
        profiles.getProfiles().subscribe(result -> {
            for (Profile profile : result.getProfiles()) {
                if (profile.getName().equals(profileName)) {
                    // Only a profile whose name matches is selected. With no match, done is never
                    // set.
                    profiles.selectProfile(profile).subscribe(selected -> done[0] = selected);
                }
            }
        });
        waitFor(() -> done[0] != null);
        return vod.open(home);
    }

    /** The tile of the main strip showing the title, its page made current. */
    private static View tile(MainActivity home, String title, int position) throws InterruptedException {
        ViewPager pager = home.findViewById(R.id.home_main_pager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        pager.setCurrentItem(position);
        return page(held(pager, title));
    }

    /**
     * Checks that the last start was the player and returns the rental message it was given.
     */
    private RentalMessage played() throws InterruptedException {
        Intent player = vod.screens.nextStarted();
        assertEquals(VODPlayerActivity.class.getName(), player.getComponent().getClassName());
        return player.getParcelableExtra(PlayerLauncher.EXTRA_RENTAL_MESSAGE);
    }

    @Test
    public void showsTheMainStripAndARowPerSectionWithItsAssets() throws Exception {
        MainActivity home = openHome("Anna");
        tile(home, "The Quiet Harbour", 0);
        tile(home, "Paper Kites", 1);
        View rows = home.findViewById(R.id.home_secondary_container);

        // Two parents up from a row's title is the row itself, and it holds the recycler with that
        // row's items.
        RecyclerView movies = ((View) shown(rows, "Movies").getParent().getParent()).findViewById(R.id.home_secondary_content_recycler);
        waitFor(() -> movies.getAdapter().getItemCount() == 5);
        shown(rows, "Series");
        shown(rows, "Night Shift - Episode 1");
        // The Documentaries section gives no row.
        assertNull(find(rows, "Documentaries"));

        // What Anna started, with how far she got.
        RecyclerView started = ((View) shown(rows, "Continue watching").getParent().getParent()).findViewById(R.id.home_secondary_content_recycler);
        // The continue-watching row shows how far the asset got, here a progress of 1800.
        View harbour = item(shown(started, "The Quiet Harbour"));
        assertEquals(1800, ((ProgressBar) harbour.findViewById(R.id.item_continue_watching_progress_bar)).getProgress());
    }

    @Test
    public void aRowsSeeAllOpensItsListAndATileItsDetails() throws Exception {
        MainActivity home = openHome("Anna");
        ((View) shown(home.findViewById(R.id.home_secondary_container), "Movies").getParent()).performClick();
        Intent list = vod.screens.nextStarted();
        assertEquals(CategoryListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(110L, list.getLongExtra("KEY_CATALOG_ID", 0));

        tile(home, "The Quiet Harbour", 0).performClick();
        Intent details = vod.screens.nextStarted();
        assertEquals(VodDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The first tile opens the details of asset 1, and the episode in a row opens asset 5.
        assertEquals(1L, ((ContentRequest) details.getParcelableExtra(VodDetailsActivity.getParamsKey())).getAssetId());

        item(shown(home.findViewById(R.id.home_secondary_container), "Night Shift - Episode 1")).performClick();
        assertEquals(5L, ((ContentRequest) vod.screens.nextStarted().getParcelableExtra(VodDetailsActivity.getParamsKey())).getAssetId());
    }

    @Test
    public void aFullScreenRowsSeeMoreOpensTheSectionItNames() throws Exception {
        MainActivity home = openHome("Anna");
        // This row fills the screen with one item, and that item's own see-more button opens the
        // VOD section.
        item(shown(home.findViewById(R.id.home_secondary_container), "Night Shift - Episode 1"))
                .findViewById(R.id.home_sub_fragment_see_more).performClick();

        assertEquals(VodActivity.class.getName(), vod.screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void theLiveRowShowsTheChannelsAndAChannelOpensItsLiveDetails() throws Exception {
        MainActivity home = openHome("Anna");
        RecyclerView live = ((View) shown(home.findViewById(R.id.home_secondary_container), "Live TV").getParent().getParent())
                .findViewById(R.id.home_secondary_content_recycler);
        // Channel names are read from the adapter's items, not from views, because only the
        // visible rows have views.
        waitFor(() -> live.getAdapter().getItemCount() == 5);
        FastAdapter<?> channels = (FastAdapter<?>) live.getAdapter();
        String[] names = new String[5];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((HomeMainContentItem) channels.getItem(i)).getContentItem().getName();
        }
        assertArrayEquals(new String[]{"Harbour One", "City News", "Stadium Live", "World News 24", "Radio Coast"}, names);

        // Scrolling first makes the row at position 1 exist as a view holder before it is clicked.
        // That row is channel 2.
        live.scrollToPosition(1);
        waitFor(() -> live.findViewHolderForAdapterPosition(1) != null);
        live.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = vod.screens.nextStarted();
        assertEquals(LiveDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(2L, ((LiveArgs) details.getParcelableExtra("EXTRA_LIVE_ARGS")).getChannelId());
    }

    @Test
    public void thePlayButtonPlaysTheAssetBehindTheSdkGate() throws Exception {
        // With the SDK gate open, the player reaches the playing state and shows the asset's
        // title. Without the gate, the next test expects an error toast, and the player screen
        // finishes.
        AppPlayerTestSide.activateSdk();
        MainActivity home = openHome("Anna");
        tile(home, "The Quiet Harbour", 0).findViewById(R.id.video_button).performClick();

        VODPlayerActivity playing = vod.open(vod.screens.nextStarted());
        androidx.media3.ui.PlayerView view = playing.getPlayerView().findViewById(co.belnetra.platform.R.id.id_native_player_view);
        waitFor(() -> view.getPlayer() != null && view.getPlayer().isPlaying());
        assertEquals("The Quiet Harbour", playing.getTitle().toString());
    }

    @Test
    public void withTheSdkGateClosedThePlayerShowsTheAppsError() throws Exception {
        MainActivity home = openHome("Anna");
        tile(home, "The Quiet Harbour", 0).findViewById(R.id.video_button).performClick();

        VODPlayerActivity refused = vod.open(vod.screens.nextStarted());
        waitFor(refused::isFinishing);
        assertEquals(refused.getString(R.string.error_player_video_loading), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAssetWithoutARightOpensTheOffers() throws Exception {
        MainActivity home = openHome("Anna");
        // The second tile's asset has no right for this profile, so a dialog offers a
        // subscription, and its positive button opens the offers.
        tile(home, "Paper Kites", 1).findViewById(R.id.video_button).performClick();

        AlertDialog subscribe = (AlertDialog) ShadowDialog.getLatestDialog();
        subscribe.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(OffersActivity.class.getName(), vod.screens.nextStarted().getComponent().getClassName());

        // A row's play button opens the offers for the asset's packages.
        RecyclerView movies = ((View) shown(home.findViewById(R.id.home_secondary_container), "Movies").getParent().getParent())
                .findViewById(R.id.home_secondary_content_recycler);
        waitFor(() -> movies.getAdapter().getItemCount() == 5);
        // Position 1 of the Movies row is an asset needing package 12. The row's play button skips
        // the dialog and opens the offers with that package in ITEM_IDS.
        movies.scrollToPosition(1);
        waitFor(() -> movies.findViewHolderForAdapterPosition(1) != null);
        movies.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.video_button).performClick();
        Intent offers = vod.screens.nextStarted();
        assertEquals(OffersActivity.class.getName(), offers.getComponent().getClassName());
        assertArrayEquals(new int[]{12}, offers.getIntArrayExtra("ITEM_IDS"));
    }

    @Test
    public void aKidProfileIsAskedTheParentalCodeForAnAssetAboveItsLevel() throws Exception {
        MainActivity home = openHome("Leo");
        // The kid profile's tile at page 2 is above its level, so a parental-code dialog appears
        // before any player.
        tile(home, "Night Shift - Episode 2", 2).findViewById(R.id.video_button).performClick();
        View dialog = pinDialog(home.getSupportFragmentManager());

        enter(dialog, "0000");
        TextView error = dialog.findViewById(R.id.dialog_parent_control_error_message);
        waitFor(() -> home.getString(R.string.parental_control_wrong_code).contentEquals(error.getText()));
        // A wrong code shows the error and starts nothing. The right code then starts the player
        // for asset 6.
        assertNull(shadowOf(vod.screens.app).getNextStartedActivity());

        enter(dialog, "1234");
        assertEquals(6L, played().getAsset().getAssetId());
    }

    @Test
    public void aVisitorIsSentToLogIn() throws Exception {
        LoginActivity login = vod.screens.startLogin();
        // Home is opened from the login screen without logging in. Pressing play then sends the
        // visitor back to LoginActivity.
        MainActivity home = vod.open(new Intent(login, MainActivity.class));

        tile(home, "The Quiet Harbour", 0).findViewById(R.id.video_button).performClick();

        assertEquals(LoginActivity.class.getName(), vod.screens.nextStarted().getComponent().getClassName());
    }

    /** The parental code dialog, once shown by a fragment of the screen. */
    private static View pinDialog(FragmentManager manager) throws InterruptedException {
        DialogFragment[] dialog = new DialogFragment[1];
        waitFor(() -> (dialog[0] = findPin(manager)) != null && dialog[0].getView() != null);
        return dialog[0].requireView();
    }

    /**
     * Tries the tag on this manager, then searches depth-first through the child managers of added
     * fragments. The isAdded check is needed because getChildFragmentManager throws for a fragment
     * that is not attached.
     */
    private static DialogFragment findPin(FragmentManager manager) {
        Fragment dialog = manager.findFragmentByTag("ParentalControlDialogFragment");
        if (dialog != null) {
            return (DialogFragment) dialog;
        }
        for (Fragment fragment : manager.getFragments()) {
            DialogFragment found = fragment.isAdded() ? findPin(fragment.getChildFragmentManager()) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Puts one character of the code into each of the four fields, so the code needs at least four
     * characters, then presses validate.
     */
    private static void enter(View dialog, String code) {
        int[] figures = {R.id.dialog_parent_control_figure_1, R.id.dialog_parent_control_figure_2,
                R.id.dialog_parent_control_figure_3, R.id.dialog_parent_control_figure_4};
        for (int i = 0; i < figures.length; i++) {
            ((EditText) dialog.findViewById(figures[i])).setText(code.substring(i, i + 1));
        }
        dialog.findViewById(R.id.dialog_parent_control_validate_button).performClick();
    }
}
