/*
 * Tests the Cast audio and caption dialog shown over the home screen after a login. Each test
 * builds the dialog through show, which gives it four tracks (two audio, one text, one video) and
 * a listener that writes every callback as a string into reported. Assertions then compare that
 * list, in order, against the expected callbacks. The tests cover which tracks become radio
 * choices, what the dialog reports on clicks or when it gets no active track ids, and that a copy
 * rebuilt by the system after the activity is recreated removes itself.
 */
package tv.cybedex.tucano.feature.chromecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tv.cybedex.tucano.feature.login.TucanoScreens.logIn;
import static tv.cybedex.tucano.feature.login.TucanoScreens.waitFor;

import android.widget.TextView;

import com.calvaren.R;
import com.google.android.gms.cast.MediaTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.cybedex.tucano.common.view.TucanoRadioGroup;
import tv.cybedex.tucano.feature.login.TucanoScreens;
import tv.cybedex.tucano.main.MainActivity;

import utils.PreferenceStore;

/**
 * The Cast audio and caption dialog over home, on the tracks of the media a Cast session plays
 * (its remote media client's tracks, made here as the Cast framework makes them).
 */
@RunWith(RobolectricTestRunner.class)
public class ChromeCastAudioNCaptionDialogFragmentTest {
    /**
     * Callbacks in arrival order, for example "audio 2", "caption 3", "dismiss". JUnit makes a new
     * test instance per method, so each test starts with an empty list.
     */
    private final List<String> reported = new ArrayList<>();
    private TucanoScreens screens;

    @Before
    public void setUp() throws Exception {
        screens = new TucanoScreens();
    }

    @After
    public void tearDown() {
        screens.close();
    }

    /**
     * Logs in, starts home and shows the dialog under the tag "cast-tracks", which the recreation
     * test looks up later. The active track ids decide which rows start checked; an empty array
     * leaves the choice to the dialog's own fallback.
     */
    private ChromeCastAudioNCaptionDialogFragment show(long[] activeTrackIds) throws InterruptedException {
        logIn(screens.startLogin(), "anna@example.com", "secret-1");
        MainActivity home = screens.start(MainActivity.class);
        List<MediaTrack> tracks = Arrays.asList(
                new MediaTrack.Builder(1, MediaTrack.TYPE_AUDIO).setLanguage("en").build(),
                new MediaTrack.Builder(2, MediaTrack.TYPE_AUDIO).setLanguage("fr").build(),
                new MediaTrack.Builder(3, MediaTrack.TYPE_TEXT).setLanguage("en").setName("English captions").build(),
                new MediaTrack.Builder(4, MediaTrack.TYPE_VIDEO).build());
        ChromeCastAudioNCaptionDialogFragment dialog = ChromeCastAudioNCaptionDialogFragment.newInstance(activeTrackIds, tracks,
                new ChromeCastAudioNCaptionDialogFragment.SelectionListener() {
                    @Override
                    public void onAudioSelected(long id) {
                        reported.add("audio " + id);
                    }

                    @Override
                    public void onCaptionSelected(long id) {
                        reported.add("caption " + id);
                    }

                    @Override
                    public void onDismiss() {
                        reported.add("dismiss");
                    }
                });
        dialog.show(home.getSupportFragmentManager(), "cast-tracks");
        // The show call commits asynchronously, so the tests would find no view to read without
        // this wait.
        waitFor(() -> dialog.getView() != null);
        return dialog;
    }

    /**
     * Reads each child's text in order, so every child of the group must be a TextView.
     */
    private static List<String> titles(TucanoRadioGroup group) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            titles.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    @Test
    public void listsTheAudioAndCaptionTracksAndReportsTheOneChosen() throws Exception {
        // Ids 3 and 1 mark caption 3 and audio 1 as current. The video track (id 4) gives no row.
        // Audio rows are named by language ("en" to "English"), while captions get a leading
        // "Disabled" row and use the track name. The listener has not been called yet, so checking
        // the active rows reports nothing.
        ChromeCastAudioNCaptionDialogFragment dialog = show(new long[]{3, 1});
        TucanoRadioGroup audio = dialog.requireView().findViewById(R.id.audio_radio_group);
        TucanoRadioGroup captions = dialog.requireView().findViewById(R.id.caption_radio_group);
        assertEquals(Arrays.asList("English", "French"), titles(audio));
        assertEquals(Arrays.asList("Disabled", "English captions"), titles(captions));
        assertTrue(reported.isEmpty());

        // Index 1 of the audio group is the "fr" track (id 2). Index 1 of the captions is track 3,
        // because "Disabled" takes index 0.
        audio.getChildAt(1).performClick();
        captions.getChildAt(1).performClick();
        dialog.requireView().findViewById(R.id.btn_close).performClick();

        assertEquals(Arrays.asList("audio 2", "caption 3", "dismiss"), reported);
    }

    @Test
    public void withoutActiveTracksTheProfilesLanguagesAreChosen() throws Exception {
        // With no active ids, the dialog takes the profile's stored languages and reports them at
        // once: "fr" matches audio 2 and "en" matches caption 3.
        PreferenceStore.get(screens.app).put("PROFILE_SELECTED_AUDIO_ID", "fr");
        PreferenceStore.get(screens.app).put("PROFILE_SELECTED_SUBTITLE_ID", "en");

        ChromeCastAudioNCaptionDialogFragment dialog = show(new long[0]);

        assertEquals(Arrays.asList("audio 2", "caption 3"), reported);
        TucanoRadioGroup audio = dialog.requireView().findViewById(R.id.audio_radio_group);
        assertTrue(((android.widget.Checkable) audio.getChildAt(1)).isChecked());
    }

    @Test
    public void aDialogTheSystemRecreatesClosesItself() throws Exception {
        // Recreating home destroys it and builds a new instance, which screens.lastCreated then
        // holds. The fragment manager restores the dialog under the same tag, and the test passes
        // only once it is gone.
        MainActivity home = (MainActivity) show(new long[]{3, 1}).requireActivity();
        home.recreate();
        waitFor(() -> screens.lastCreated != home);

        MainActivity recreated = (MainActivity) screens.lastCreated;
        waitFor(() -> recreated.getSupportFragmentManager().findFragmentByTag("cast-tracks") == null);
    }
}
