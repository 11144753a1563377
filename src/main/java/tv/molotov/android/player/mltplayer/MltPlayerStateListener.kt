/*
 * Callback contract through which a player reports playback progression, state changes, volume,
 * brightness and track changes to one observer.
 */
package tv.molotov.android.player.mltplayer

import tv.molotov.android.player.data.MltTrack
import tv.molotov.android.player.states.MltPlayerState
import tv.molotov.android.player.view.MltProgressionDelegate

interface MltPlayerStateListener {
    fun notifyPlayBackProgression(progression: MltProgressionDelegate.MltProgression)

    /**
     * Receives each MltPlayerState, whether ready, failure or idle, as the player moves between
     * them.
     */
    fun onMltPlayerStateChanged(state: MltPlayerState)

    fun notifyVolumeChanged(volume: Int)

    fun notifyBrightnessChanged(brightness: Int)

    fun notifyTrackChanged(track: MltTrack)
}
