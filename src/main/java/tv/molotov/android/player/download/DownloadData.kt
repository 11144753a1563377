/*
 * Holds the stored record of one offline download and rebuilds, from the JSON array kept in
 * serializedTrackKeys, the ExoPlayer stream keys that pick which tracks were downloaded.
 */
package tv.molotov.android.player.download

import com.google.android.exoplayer2.offline.StreamKey
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import tv.molotov.android.player.utils.jsonSerializer

data class DownloadData(
    val uid: String,
    var uri: String,
    val type: String,
    val serializedTrackKeys: String? = null,
    val state: Int = -1,
    val downloadPercentage: Float = 0f,
    val downloadedBytes: Long = -1L,
    val serializedAssetResponse: String,
    val licenseKeySetId: String,
    val expiresAtMillis : Long,
    val lastPlaybackPosition: Long = 0L,
    val playbackWindowDurationSeconds: Long = 0L,
    val updatedAt: Long = System.currentTimeMillis(),
) {
    /**
     * Decoded anew on each read; a null serializedTrackKeys gives an empty list, and malformed
     * JSON makes decodeFromString throw.
     */
    val offlineStreamKeys: List<StreamKey> get() {
        return serializedTrackKeys?.let {
            jsonSerializer.decodeFromString<Array<FlattenTrackKey>>(it)?.map {
                StreamKey(it.periodIndex, it.groupIndex, it.trackIndex)
            }
        }.orEmpty()
    }

    /**
     * This is a flat structure equivalent to [StreamKey].
     * It is used to simplify JSON de/serialization of multiple stream keys.
     */
    @Serializable
    private class FlattenTrackKey {
        /**
         * Defaults of 0 mean a JSON entry lacking an index decodes with that index as 0.
         */
        var periodIndex = 0
        var groupIndex = 0
        var trackIndex = 0
    }
}
