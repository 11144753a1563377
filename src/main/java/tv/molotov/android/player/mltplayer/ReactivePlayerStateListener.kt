/*
 * Turns MltPlayerStateListener callbacks into PlayerState events, sends them into a
 * BroadcastChannel and exposes them as a Flow. Ready states map to Paused or Playing by their
 * currentReadyState code. Progression and track changes pass through wrapped. Failure, idle,
 * volume and brightness produce nothing. Every send uses trySend, so callbacks never suspend and
 * events can be dropped.
 */
package tv.molotov.android.player.mltplayer

import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import tv.molotov.android.player.data.MltTrack
import tv.molotov.android.player.states.MltPlayerState
import tv.molotov.android.player.view.MltProgressionDelegate

class ReactivePlayerStateListener : MltPlayerStateListener {

    /**
     * Events seen by collectors; Playing and Paused are singletons because they carry no data.
     */
    sealed class PlayerState {
        object Playing : PlayerState()
        object Paused : PlayerState()
        data class TrackChanged(val track: MltTrack) : PlayerState()
        data class PlaybackProgression(val progression: MltProgressionDelegate.MltProgression) : PlayerState()
    }

    /**
     * With capacity 1, trySend never suspends. It fails and drops the event when a
     * subscriber's buffer is full. Events sent while nothing is subscribed are not kept.
     */
    private val channel: BroadcastChannel<PlayerState> = BroadcastChannel(1)
    /**
     * Each collection opens its own subscription, so a collector only sees events sent after it
     * starts.
     */
    val eventFlow: Flow<PlayerState> = channel.asFlow()

    override fun onMltPlayerStateChanged(state: MltPlayerState) {

        when (state) {
            is MltPlayerState.MltPlayerReadyState -> {
                // Only codes 1 and 2 emit an event; a ready state with code 3, for example, is
                // ignored.
                when (state.currentReadyState) {
                    1 -> channel.trySend(PlayerState.Paused)
                    2 -> channel.trySend(PlayerState.Playing)
                }
            }
            is MltPlayerState.MltPlayerFailureState -> { }
            is MltPlayerState.MltPlayerIdleState -> { }
        }
    }

    override fun notifyVolumeChanged(volume: Int) { }

    override fun notifyBrightnessChanged(brightness: Int) { }

    override fun notifyPlayBackProgression(progression: MltProgressionDelegate.MltProgression) {
        channel.trySend(PlayerState.PlaybackProgression(progression))
    }

    override fun notifyTrackChanged(track: MltTrack) {
        channel.trySend(PlayerState.TrackChanged(track))
    }
}
