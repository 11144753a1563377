/*
 * Records where one track selection sits in ExoPlayer's track structure: renderer type and index,
 * group array and group, chosen track indexes and adaptive flag. The formats property resolves the
 * chosen indexes into Format objects of the group. equals and hashCode cover the same fields, so
 * instances can act as map keys or be compared between selections.
 */
package tv.molotov.android.player.track

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.source.TrackGroupArray

class Track {

    var rendererType = 0
    var rendererIndex = 0
    var isAdaptive = false
    var trackGroups: TrackGroupArray? = null
    var trackGroup: TrackGroup? = null
    var trackIndexes: IntArray? = null
    var trackIndex = 0
    var groupIndex = 0
    /**
     * Builds one Format per entry of trackIndexes, in order, e.g. indexes [0, 2] give the formats
     * of tracks 0 and 2. It is empty when trackIndexes is null, and trackGroup must be set
     * whenever trackIndexes is.
     */
    val formats: List<Format>
        get() {
            if (trackIndexes == null) return emptyList()
            val formats = ArrayList<Format>()
            for (index in trackIndexes!!) {
                formats.add(trackGroup!!.getFormat(index))
            }
            return formats
        }

    /**
     * Equality needs trackGroups, trackGroup and trackIndexes to be non-null on this instance; the
     * arrays are compared by content, not identity.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Track) {
            return (rendererType == other.rendererType && rendererIndex == other.rendererIndex
                    && trackGroups != null && trackGroups == other.trackGroups
                    && trackGroup != null && trackGroup == other.trackGroup
                    && groupIndex == other.groupIndex
                    && trackIndexes != null && trackIndexes.contentEquals(other.trackIndexes)
                    && isAdaptive == other.isAdaptive && trackIndex == other.trackIndex)
        } else {
            return false
        }
    }

    override fun hashCode(): Int {
        var result = rendererType
        result = 31 * result + rendererIndex
        // Null group fields hash to 0 through Kotlin's nullable hashCode and contentHashCode.
        result = 31 * result + trackGroups.hashCode()
        result = 31 * result + trackGroup.hashCode()
        result = 31 * result + groupIndex
        result = 31 * result + trackIndexes.contentHashCode()
        result = 31 * result + isAdaptive.hashCode()
        result = 31 * result + trackIndex
        return result
    }
}
