/*
 * Tests player rules that need no playback: how TrackUtils matches a track selection to an
 * MltTrack, how StreamData derives its duration from its window, and how DownloadData turns
 * serialized track keys into StreamKeys.
 */
package tv.molotov.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.molotov.android.player.data.MltTrack;
import tv.molotov.android.player.data.StreamData;
import tv.molotov.android.player.download.DownloadData;
import tv.molotov.android.player.track.TrackUtils;

/** The rules the player rests on: selected track, the UI duration, offline stream keys. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

    /**
     * Wraps a one-format TrackGroup, with only a MIME type and a language set, in a fixed
     * selection of track 0.
     */
    static FixedTrackSelection selection(String mimeType, String language) {
        Format format = new Format.Builder().setSampleMimeType(mimeType).setLanguage(language).build();
        return new FixedTrackSelection(new TrackGroup(format), 0);
    }

    @Test
    public void selectedTrackMatchesAudioAndSubtitlesOfEveryRenderer() {
        MltTrack frenchOnly = new MltTrack("fra", null, "VF", null);
        MltTrack frenchWithEnglish = new MltTrack("fre", "eng", "VF ST-EN", null);
        List<MltTrack> tracks = List.of(frenchOnly, frenchWithEnglish);

        // The text renderer comes last here.
        TrackSelectionArray withSubtitles = new TrackSelectionArray(
                null, selection(MimeTypes.AUDIO_RAW, "fr"), selection(MimeTypes.TEXT_VTT, "en"));
        // The selections use two-letter languages and the tracks three-letter codes; audio fr with
        // VTT text en is expected to pick the fre/eng track.
        assertEquals(frenchWithEnglish, TrackUtils.INSTANCE.findSelectedMltTrack(withSubtitles, tracks));
        TrackSelectionArray withoutSubtitles = new TrackSelectionArray(null, selection(MimeTypes.AUDIO_RAW, "fr"), null);
        // Without a text selection, the audio-only French track is chosen, not the one with
        // English subtitles.
        assertEquals(frenchOnly, TrackUtils.INSTANCE.findSelectedMltTrack(withoutSubtitles, tracks));
        TrackSelectionArray german = new TrackSelectionArray(selection(MimeTypes.AUDIO_RAW, "de"));
        // German audio matches no track, so the result is null.
        assertNull(TrackUtils.INSTANCE.findSelectedMltTrack(german, tracks));
    }

    @Test
    public void durationUsesTheWindowWhenThereIsOne() {
        // A window from 1000 to 61000 gives 60000 and ignores the duration of 5000; a negative
        // start, or an end before the start, falls back to the given duration.
        assertEquals(60000, stream(1000, 61000, 5000).getDuration());
        assertEquals(5000, stream(-1000, 61000, 5000).getDuration());
        assertEquals(5000, stream(61000, 1000, 5000).getDuration());
    }

    /**
     * Builds stream data with only the window and the duration set, and with no download, tracks
     * or preferred track.
     */
    static StreamData stream(long start, long end, long duration) {
        return new StreamData(Uri.parse("http://127.0.0.1/x"), null, null, start, end, duration, List.of(), null);
    }

    @Test
    public void offlineStreamKeysComeFromTheSerializedTrackKeys() {
        DownloadData data = new DownloadData("uid", "uri", "dash",
                "[{\"periodIndex\":0,\"groupIndex\":1,\"trackIndex\":2},{\"periodIndex\":1,\"groupIndex\":0,\"trackIndex\":3}]",
                -1, 0f, -1L, "{}", "key", 0L, 0L, 0L, 0L);
        // Each JSON object's periodIndex, groupIndex and trackIndex become a StreamKey's three
        // arguments, in that order.
        assertEquals(List.of(new StreamKey(0, 1, 2), new StreamKey(1, 0, 3)), data.getOfflineStreamKeys());
    }
}
