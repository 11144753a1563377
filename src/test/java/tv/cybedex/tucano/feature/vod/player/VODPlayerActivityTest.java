/*
 * Exercises the VOD player on a movie that setUp creates and serves, passing its base address to
 * the back end through the backend.media system property. openPlayer logs in, fetches asset 5 from
 * VodRepository, opens the rented-episode list with that asset as its only episode and taps it, so
 * the player starts from the intent the list builds. Helpers reach the media3 Player inside the
 * player view, read the language selected for a track type and pick rows of the settings dialog's
 * list. The tests cover pause, seek, audio and subtitle choice with their stored preferences,
 * their restore on a later play, and the error path when the SDK gate is closed or an asset has no
 * stream.
 */
package tv.cybedex.tucano.feature.vod.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.cybedex.tucano.feature.login.TucanoScreens.waitFor;
import static tv.cybedex.tucano.feature.vod.VodScreens.item;
import static tv.cybedex.tucano.feature.vod.VodScreens.shown;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.ui.DefaultTimeBar;
import androidx.recyclerview.widget.RecyclerView;

import co.belnetra.platform.AppPlayerTestSide;

import com.calvaren.R;
import com.google.gson.Gson;

import ki.RentalMessage;

import model.RentalItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import repository.VodRepository;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.feature.library.rentals.RentalsEpisodeListActivity;
import tv.cybedex.tucano.feature.vod.VodScreens;

import utils.PreferenceStore;

/**
 * The VOD player, started from a rented episode as the app starts it, on the stream the back-end
 * stand-in hands for the asset: a movie served from loopback. The Belnetra SDK gate is opened
 * from the test side only.
 */
@RunWith(RobolectricTestRunner.class)
public class VODPlayerActivityTest {
    private AppPlayerTestSide.Movie movie;
    private VodScreens vod;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        movie = new AppPlayerTestSide.Movie("night-shift-1.mkv", 10, "eng", "fre", "eng");
        // Set before VodScreens is built so the back end sees it, and cleared in tearDown so it
        // does not carry into other tests in the same JVM.
        System.setProperty("backend.media", movie.base());
        vod = new VodScreens();
    }

    @After
    public void tearDown() {
        vod.close();
        movie.close();
        System.clearProperty("backend.media");
    }

    /** From home to the rented episodes of Night Shift, whose first episode is tapped. */
    private VODPlayerActivity openPlayer() throws Exception {
        home = vod.logIn();
        AssetItem[] episode = new AssetItem[1];
        // The result may arrive later, so a one-element array lets the lambda store it and waitFor
        // polls until it is set.
        VodRepository.getInstance(home).getAsset(5).subscribe(asset -> episode[0] = asset);
        waitFor(() -> episode[0] != null);
        // The episode goes in as a Parcelable array of RentalEpisode, with the series title, as
        // the list screen reads its extras.
        RentalsEpisodeListActivity rentals = vod.open(new Intent(home, RentalsEpisodeListActivity.class)
                .putExtra("BUNDLE_SERIES_TITLE", "Night Shift")
                .putExtra("BUNDLE_SERIES_EPISODE_LIST", new Parcelable[]{new RentalItem.RentalEpisode(episode[0])}));
        // item climbs from the title text to its list row, which takes the tap.
        item(shown(rentals.findViewById(R.id.recycler_view), "Night Shift - Episode 1")).performClick();
        return vod.openNext();
    }

    private static Player player(VODPlayerActivity activity) {
        // The Player is reached through the SDK's native player view inside the activity's player
        // view.
        androidx.media3.ui.PlayerView view = activity.getPlayerView().findViewById(co.belnetra.platform.R.id.id_native_player_view);
        return view.getPlayer();
    }

    /**
     * Returns the language of the first selected track of the given type, or null when none is
     * selected; for text tracks null means subtitles are off.
     */
    private static String selectedLanguage(Player player, int trackType) {
        for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
            for (int i = 0; i < group.length; i++) {
                if (group.getType() == trackType && group.isTrackSelected(i)) {
                    return group.getTrackFormat(i).language;
                }
            }
        }
        return null;
    }

    private static void choose(VODPlayerActivity activity, int position) throws InterruptedException {
        // Opens the player settings from the menu; the latest dialog is the one it shows.
        shadowOf(activity).clickMenuItem(R.id.action_player_settings);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = find(dialog.getWindow().getDecorView(), RecyclerView.class);
        // position is a child index, which matches the row's place in the list only while the list
        // is not scrolled.
        waitFor(() -> list.getChildCount() > position);
        list.getChildAt(position).performClick();
    }

    /**
     * Depth-first search returning the first view of the type, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void playsTheAssetsStreamWithPauseSeekAndTheAudioAndSubtitleChoice() throws Exception {
        AppPlayerTestSide.activateSdk();
        VODPlayerActivity playing = openPlayer();
        Player player = player(playing);
        waitFor(() -> player.isPlaying());
        assertEquals("Night Shift - Episode 1", playing.getTitle().toString());
        // The player starts in the device's language, without subtitles.
        assertEquals("en", selectedLanguage(player, C.TRACK_TYPE_AUDIO));
        assertEquals(null, selectedLanguage(player, C.TRACK_TYPE_TEXT));
        playing.findViewById(androidx.media3.ui.R.id.exo_play_pause).performClick();
        waitFor(() -> !player.isPlaying());
        DefaultTimeBar timeBar = playing.findViewById(androidx.media3.ui.R.id.exo_progress);
        // Ten right presses move the time bar's scrub position, and ENTER commits the seek.
        for (int i = 0; i < 10; i++) {
            timeBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        timeBar.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Each step is a twentieth of the movie: ten steps are half of it.
        waitFor(() -> player.getCurrentPosition() >= 4500);
        // The seek leaves playback paused.
        assertFalse(player.isPlaying());
        playing.findViewById(androidx.media3.ui.R.id.exo_play_pause).performClick();
        waitFor(() -> player.isPlaying());

        // The list: French, English, subtitles off, English subtitles.
        choose(playing, 0);
        waitFor(() -> "fr".equals(selectedLanguage(player, C.TRACK_TYPE_AUDIO)));
        // French audio is the first audio entry, index 0.
        assertEquals(0, playing.getAudioIndex());
        choose(playing, 3);
        waitFor(() -> "en".equals(selectedLanguage(player, C.TRACK_TYPE_TEXT)));
        // English subtitles give index 1, and subtitles off give -1 below.
        assertEquals(1, playing.getSubtitleIndex());
        // The choices are stored under the profile keys, which the next test sets directly to
        // check their restore.
        assertEquals("fr", PreferenceStore.get(playing).getString("PROFILE_SELECTED_AUDIO_ID", null));
        assertEquals("en", PreferenceStore.get(playing).getString("PROFILE_SELECTED_SUBTITLE_ID", null));
        choose(playing, 2);
        waitFor(() -> selectedLanguage(player, C.TRACK_TYPE_TEXT) == null);
        assertEquals(-1, playing.getSubtitleIndex());
    }

    @Test
    public void theProfilesLanguagesAreSelectedAgainOnTheNextPlay() throws Exception {
        // Stored before the player opens, so they apply from the start of playback.
        PreferenceStore.get(vod.screens.app).put("PROFILE_SELECTED_AUDIO_ID", "fr");
        PreferenceStore.get(vod.screens.app).put("PROFILE_SELECTED_SUBTITLE_ID", "en");
        AppPlayerTestSide.activateSdk();
        VODPlayerActivity playing = openPlayer();
        Player player = player(playing);

        waitFor(() -> "fr".equals(selectedLanguage(player, C.TRACK_TYPE_AUDIO))
                && "en".equals(selectedLanguage(player, C.TRACK_TYPE_TEXT)));
        assertEquals(1, playing.getSubtitleIndex());
    }

    @Test
    public void withTheSdkGateClosedOrNoStreamTheAppsErrorShowsAndThePlayerCloses() throws Exception {
        // The SDK gate starts closed in each test unless activateSdk is called.
        assertFalse(AppPlayerTestSide.isSdkActive());
        VODPlayerActivity refused = openPlayer();
        waitFor(refused::isFinishing);
        assertEquals(refused.getString(R.string.error_player_video_loading), ShadowToast.getTextOfLatestToast());
        // The refused player never starts playing.
        assertFalse(player(refused).isPlaying());

        AppPlayerTestSide.activateSdk();
        // An asset holding only the ID 99 is played straight from home; the back end is expected
        // to hand no stream for it.
        PlayerLauncher.play(home, RentalMessage.create(new Gson().fromJson("{\"idAsset\": 99}", AssetItem.class)));
        // Cleared so the toast checked next cannot be the one left by the first player.
        ShadowToast.reset();
        VODPlayerActivity noStream = vod.openNext();
        waitFor(noStream::isFinishing);
        assertEquals(noStream.getString(R.string.error_player_video_loading), ShadowToast.getTextOfLatestToast());
    }
}
