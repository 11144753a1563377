/*
 * Turns ExoPlayer events into calls on the player state interactor, while each override first
 * calls super so the Youbora PlayerAdapter base sees every event too. A new non-empty timeline
 * refreshes the current window held in the shared playerData and may restart the progression
 * broadcast. Playback state, errors, the playing flag and track selections each map to one notify
 * call on the interactor, or to none.
 */
package tv.molotov.android.player.adapter

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.npaw.youbora.lib6.adapter.PlayerAdapter
import tv.molotov.android.player.mltplayer.MltPlayerData
import tv.molotov.android.player.states.MltPlayerStateInteractor
import tv.molotov.android.player.track.TrackUtils
import tv.molotov.android.player.view.MltProgressionDelegate

internal class MltPlayerEventListener(
    exoPlayer: ExoPlayer,
    private val playerData: MltPlayerData,
    private val stateInteractor: MltPlayerStateInteractor,
    private val progressionDelegate: MltProgressionDelegate
) : PlayerAdapter<ExoPlayer>(exoPlayer), Player.EventListener {

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        super.onTimelineChanged(timeline, reason)

        if (timeline.isEmpty) {
            return // Don't care of an empty timeline
        }

        // Fills playerData.currentWindow in place with the window at currentWindowIndex; this is
        // done only after the empty check, since an empty timeline has no window to read.
        timeline.getWindow(
            playerData.currentWindowIndex,
            playerData.currentWindow
        ) // Update the current window if new timeline provided
        progressionDelegate.run {
            // Only restart the progression when an existing job is no longer active
            if (progressionJob?.isActive == false) {
                broadcastProgression(500)
            }
        }
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        super.onPlayerStateChanged(playWhenReady, playbackState)

        // STATE_READY has no branch here; play and pause are reported through onIsPlayingChanged
        // instead.
        when (playbackState) {
            Player.STATE_IDLE -> stateInteractor.notifyIdle()
            Player.STATE_BUFFERING -> stateInteractor.notifyBuffering()
            Player.STATE_ENDED -> stateInteractor.notifyEnded()
        }
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        super.onPlayerError(error)

        when (error.type) {
            ExoPlaybackException.TYPE_SOURCE -> stateInteractor.notifySourceError(error.sourceException.toString())
            ExoPlaybackException.TYPE_RENDERER -> stateInteractor.notifyRendererError(error.rendererException.toString())
            // Remote and unexpected errors share the generic message built from the whole
            // exception; any other type sends no notification.
            ExoPlaybackException.TYPE_UNEXPECTED,
            ExoPlaybackException.TYPE_REMOTE -> stateInteractor.notifyUnexpectedError(error.toString())
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)

        if (isPlaying) {
            stateInteractor.notifyPlay()
        } else {
            stateInteractor.notifyPause()
        }
    }

    override fun onTracksChanged(
        trackGroups: TrackGroupArray,
        trackSelections: TrackSelectionArray
    ) {
        super.onTracksChanged(trackGroups, trackSelections)
        // The interactor is told only when the selection matches one of the tracks in
        // playerData.params; a null match sends nothing.
        TrackUtils.findSelectedMltTrack(trackSelections, playerData.params.tracks)?.let { mltTrack ->
            stateInteractor.notifyTrackChanged(mltTrack)
        }
    }
}
