package tv.molotov.android.player.data

import android.net.Uri
import tv.molotov.android.player.download.DownloadData

data class StreamData(
    val streamUri: Uri,
    val offlineDownloadData: DownloadData? = null,
    val drmInfo: MltDrmInfo?,
    val startBoundaryMs: Long,
    val endBoundaryMs: Long,
    val durationMs: Long,
    val tracks: List<MltTrack>,
    /**
     * Default track to be selected initially.
     */
    val defaultTrack: MltTrack?
)
{
    /**
     * Duration to use in the UI. Relies on window boundaries if possible or
     * falls back to the media duration.
     */
    val duration: Long get () {
        val (start, end) = startBoundaryMs to endBoundaryMs
        // The window is used only when start is non-negative and end lies after it. Start 1000 and
        // end 61000 give 60000; otherwise durationMs is returned.
        return if (0 <= start && end > start) {
            end - start
        } else {
            durationMs
        }
    }
}
