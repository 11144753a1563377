/*
 * Drives the rental episode list in Robolectric and checks which asset the player is started on.
 * Each test logs in through VodScreens in setUp, then openAs selects a profile and fetches assets
 * 5 and 6 through VodRepository. It then opens the list with an intent carrying those two
 * episodes. A click on an episode row either starts the player at once or raises the parental
 * control dialog, which pinDialog finds and enter fills. played reads the asset back from the
 * started player intent, and the wrong-code test checks that no activity was started.
 */
package tv.cybedex.tucano.feature.library.rentals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static tv.cybedex.tucano.feature.login.TucanoScreens.waitFor;
import static tv.cybedex.tucano.feature.vod.VodScreens.item;
import static tv.cybedex.tucano.feature.vod.VodScreens.shown;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calvaren.R;

import ki.RentalMessage;

import model.RentalItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import repository.ProfileRepository;
import repository.VodRepository;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.restservice.pojo.user.profile.Profile;
import tv.cybedex.tucano.feature.vod.VodScreens;
import tv.cybedex.tucano.feature.vod.player.PlayerLauncher;

/**
 * The rented episodes of a series, as the rentals hand them on, and their parental gate, against
 * the back-end stand-in: Leo's profile (level 12) may watch episode 1 (not rated), episode 2
 * (rated 16) after the account's parental code.
 */
@RunWith(RobolectricTestRunner.class)
public class RentalsEpisodeListActivityTest {
    private VodScreens vod;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        vod = new VodScreens();
        // The activity returned by logIn is kept as the context for the intents openAs builds, so
        // openAs only works after setUp has run.
        main = vod.logIn();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, failed ones included.
        vod.close();
    }

    @Test
    public void aRatedEpisodePlaysOnceTheParentalCodeIsGiven() throws Exception {
        RentalsEpisodeListActivity rentals = openAs("Leo");

        item(shown(rentals.findViewById(R.id.recycler_view), "Night Shift - Episode 2")).performClick();
        // The rated episode does not start the player directly; the dialog has to be found first
        // and answered.
        View dialog = pinDialog(rentals);
        enter(dialog, "1234");

        // 6 is the id openAs fetched second, the asset behind the episode 2 row.
        assertEquals(6L, played().getAssetId());
    }

    @Test
    public void aWrongCodePlaysNothing() throws Exception {
        RentalsEpisodeListActivity rentals = openAs("Leo");

        item(shown(rentals.findViewById(R.id.recycler_view), "Night Shift - Episode 2")).performClick();
        View dialog = pinDialog(rentals);
        enter(dialog, "0000");

        TextView error = dialog.findViewById(R.id.dialog_parent_control_error_message);
        // getText returns a CharSequence, so contentEquals compares by content rather than by
        // type.
        waitFor(() -> rentals.getString(R.string.parental_control_wrong_code).contentEquals(error.getText()));
        // getNextStartedActivity returns null once nothing is queued, so the player was never
        // started.
        assertNull(shadowOf(vod.screens.app).getNextStartedActivity());
    }

    @Test
    public void whatTheProfileMayWatchPlaysAtOnce() throws Exception {
        RentalsEpisodeListActivity leo = openAs("Leo");
        item(shown(leo.findViewById(R.id.recycler_view), "Night Shift - Episode 1")).performClick();
        assertEquals(5L, played().getAssetId());

        // The same activity opened with the other profile plays episode 2 without any dialog.
        RentalsEpisodeListActivity anna = openAs("Anna");
        item(shown(anna.findViewById(R.id.recycler_view), "Night Shift - Episode 2")).performClick();
        assertEquals(6L, played().getAssetId());
    }

    /** Makes the profile the active one, then opens the episodes with it. */
    private RentalsEpisodeListActivity openAs(String name) throws Exception {
        ProfileRepository profiles = new ProfileRepository(vod.screens.app);
        // A one-element array lets the lambda store a result, because a lambda can only capture
        // effectively final locals. If no profile has the given name, done stays null and the wait
        // below never succeeds.
        Object[] done = new Object[1];
        profiles.getProfiles().subscribe(result -> {
            for (Profile profile : result.getProfiles()) {
                if (profile.getName().equals(name)) {
                    profiles.selectProfile(profile).subscribe(selected -> done[0] = selected);
                }
            }
        });
        waitFor(() -> done[0] != null);

        // Index 0 holds asset 5 and index 1 holds asset 6, which keeps the episode order in the
        // intent fixed. Both must arrive before the intent is built.
        AssetItem[] episodes = new AssetItem[2];
        VodRepository.getInstance(vod.screens.app).getAsset(5).subscribe(asset -> episodes[0] = asset);
        VodRepository.getInstance(vod.screens.app).getAsset(6).subscribe(asset -> episodes[1] = asset);
        waitFor(() -> episodes[0] != null && episodes[1] != null);
        // The series title and episode array go in as extras under plain string keys. The episodes
        // are wrapped as RentalEpisode parcelables.
        Intent intent = new Intent(main, RentalsEpisodeListActivity.class)
                .putExtra("BUNDLE_SERIES_TITLE", "Night Shift")
                .putExtra("BUNDLE_SERIES_EPISODE_LIST", new Parcelable[]{
                        new RentalItem.RentalEpisode(episodes[0]), new RentalItem.RentalEpisode(episodes[1])});
        return vod.open(intent);
    }

    private static View pinDialog(RentalsEpisodeListActivity rentals) throws InterruptedException {
        waitFor(() -> rentals.getSupportFragmentManager().findFragmentByTag("ParentalControlDialogFragment") != null);
        DialogFragment dialog = (DialogFragment) rentals.getSupportFragmentManager().findFragmentByTag("ParentalControlDialogFragment");
        // The fragment can be found by its tag before its view exists, so a second wait comes
        // before requireView.
        waitFor(() -> dialog.getView() != null);
        return dialog.requireView();
    }

    private static void enter(View dialog, String code) {
        // Each of the four figure fields gets one character of the code. A code shorter than four
        // characters makes substring throw, and characters past the fourth are ignored.
        int[] figures = {R.id.dialog_parent_control_figure_1, R.id.dialog_parent_control_figure_2,
                R.id.dialog_parent_control_figure_3, R.id.dialog_parent_control_figure_4};
        for (int i = 0; i < figures.length; i++) {
            ((EditText) dialog.findViewById(figures[i])).setText(code.substring(i, i + 1));
        }
        // The button is only clicked after all four figures are set.
        dialog.findViewById(R.id.dialog_parent_control_validate_button).performClick();
    }

    /** The asset the VOD player was started on. */
    private AssetItem played() throws InterruptedException {
        Intent player = vod.screens.nextStarted();
        // The target class is checked by name, VODPlayerActivity in PlayerLauncher's package.
        assertEquals(PlayerLauncher.class.getPackage().getName() + ".VODPlayerActivity", player.getComponent().getClassName());
        return ((RentalMessage) player.getParcelableExtra(PlayerLauncher.EXTRA_RENTAL_MESSAGE)).getAsset();
    }
}
