/*
 * Maps ExoPlayer's current selection onto one entry of a known MltTrack list. The selected audio
 * and text formats are reduced to language codes in a temporary MltTrack. That track is then
 * compared, by formatted codes, against each candidate in turn.
 */
package tv.molotov.android.player.track

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.util.MimeTypes
import tv.molotov.android.player.data.MltTrack

object TrackUtils {

    private const val LANG_KEY_AD = "it"

    /**
     * Both codes start as empty strings, so a missing audio or text selection stays empty rather
     * than null. A later selection of the same kind overwrites an earlier one.
     */
    private fun createMltTrackBySelection(trackSelections: TrackSelectionArray): MltTrack {
        val newMltTrack = MltTrack()
        newMltTrack.subtitleTrackCode = ""
        newMltTrack.audioTrackCode = ""
        for (i in 0 until trackSelections.length) {
            val trackSelection = trackSelections.get(i)
            // A null slot or a selection that is not an ExoTrackSelection gives a null format,
            // which MimeTypes rejects, so nothing is written.
            setFormatToMltTrack((trackSelection as? ExoTrackSelection)?.selectedFormat, newMltTrack)
        }
        return newMltTrack
    }

    /**
     * Formats that are neither audio nor text, such as video, leave the track untouched; a null
     * language becomes an empty string.
     */
    private fun setFormatToMltTrack(format: Format?, track: MltTrack) {
        if (MimeTypes.isAudio(format?.sampleMimeType)) {
            track.audioTrackCode = format?.language ?: ""
        } else if (MimeTypes.isText(format?.sampleMimeType)) {
            track.subtitleTrackCode = format?.language ?: ""
        }
    }

    fun findSelectedMltTrack(trackSelections: TrackSelectionArray, mltTracks: List<MltTrack>): MltTrack? {
        val selectedMltTrack = createMltTrackBySelection(trackSelections)
        for (mltTrack in mltTracks) {
            // Matching is case-sensitive because ignoreCase is false. The first candidate in list
            // order whose audio and subtitle codes both match wins, and null means no candidate
            // matched.
            if (selectedMltTrack.formattedAudioTrackCode.equals(mltTrack.formattedAudioTrackCode, false)
                    && selectedMltTrack.formattedSubtitleTrackCode.equals(mltTrack.formattedSubtitleTrackCode, false)) {
                return mltTrack
            }
        }
        return null
    }
}
