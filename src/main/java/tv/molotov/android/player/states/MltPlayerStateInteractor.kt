/*
 * Callers report player events through the notify methods. Normal states take a message that
 * defaults to empty, while source, renderer and unexpected errors must always pass one.
 * Progression, track, volume and brightness changes carry their own values, and the resulting
 * states reach onMltPlayerStateChanged.
 */
package tv.molotov.android.player.states

import tv.molotov.android.player.data.MltTrack
import tv.molotov.android.player.view.MltProgressionDelegate

/**
 * Receives the player's events and hands them on as [MltPlayerState]s.
 */
interface MltPlayerStateInteractor {
    fun onMltPlayerStateChanged(state: MltPlayerState)

    fun notifyPlay(message: String = "")

    fun notifyPause(message: String = "")

    fun notifyEnded(message: String = "")

    fun notifyIdle(message: String = "")

    fun notifyBuffering(message: String = "")

    fun notifyConnecting(message: String = "")

    fun notifySeekError(message: String = "")

    fun notifySourceError(message: String)

    fun notifyRendererError(message: String)

    fun notifyUnexpectedError(message: String)

    fun notifyPlayBackProgression(progression: MltProgressionDelegate.MltProgression)

    fun notifyTrackChanged(track: MltTrack)

    fun notifyVolumeChanged(percent: Int)

    fun notifyBrightnessChanged(percent: Int)
}
