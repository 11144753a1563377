/*
 * Playback control contract covering relative and absolute seeks, play and pause, and listing and
 * switching audio and subtitle tracks.
 */
package tv.molotov.android.player.mltplayer

import tv.molotov.android.player.data.MltTrack

interface MltPlayerController {
    /**
     * Defaults to 30000 ms; rewind defaults to 10000 ms, so skipping back is shorter than skipping
     * ahead.
     */
    fun forward(timeInMilliSeconds: Long = DEFAULT_FORWARD_SEEK_TIME)

    fun rewind(timeInMilliSeconds: Long = DEFAULT_REWIND_SEEK_TIME)

    fun seekTo(targetPositionMs: Long, seekOverPeriod : Boolean)

    fun seekToStart()

    fun seekToLive()

    fun pause()

    fun play()

    fun getAudioTracks(): List<MltTrack>

    fun getSubtitleTracks(): List<MltTrack>

    fun getAllTracks(): List<MltTrack>

    /**
     * The track is nullable, and what null means is left to each implementer.
     */
    fun switchTrack(track: MltTrack?)

    companion object {
        const val DEFAULT_FORWARD_SEEK_TIME = 30000L
        const val DEFAULT_REWIND_SEEK_TIME = 10000L
    }
}
