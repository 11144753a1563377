package tv.molotov.android.player.data

import tv.molotov.android.player.utils.Iso

/**
 * A representation of a track (audio or subtitle) provided by the stream. Codes use ISO format.
 */
data class MltTrack(
    var audioTrackCode: String? = null,
    var subtitleTrackCode: String? = null,
    var label: String? = null,
    private val shortLabel: String? = null
) {
    /**
     * @return the audio track code normalized as an ISO language code.
     */
    val formattedAudioTrackCode get() = Iso.normalizeLanguageCode(audioTrackCode)

    /**
     * @return the subtitle track code normalized as an ISO language code.
     */
    val formattedSubtitleTrackCode get() = Iso.normalizeLanguageCode(subtitleTrackCode)
}
