/*
 * Periodically computes playback position, duration and seekable bounds from the player and window
 * data, and publishes them on a conflated broadcast channel exposed as a flow. A coroutine loop
 * started at construction waits, samples on the main thread and repeats until cancelled. A seek
 * cancels that loop, sends one sample at once and starts a fresh loop.
 */
package tv.molotov.android.player.view

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

import tv.molotov.android.player.data.StreamData
import tv.molotov.android.player.mltplayer.ExoPlayerWrapper
import tv.molotov.android.player.mltplayer.MltPlayerData

class MltProgressionDelegate internal constructor(private val exoPlayerWrapper: ExoPlayerWrapper, private val mltPlayerData: MltPlayerData) {

    companion object {
        const val DELAY_PROGRESSION = 500L // ms
    }

    /**
     * Handle of the running sampling loop, replaced each time broadcastProgression runs.
     */
    var progressionJob: Job? = null

    init {
        broadcastProgression(DELAY_PROGRESSION)
    }

    private val params: StreamData = mltPlayerData.params
    /**
     * Conflated, so late collectors see only the latest progression.
     */
    private val channel = ConflatedBroadcastChannel<MltProgression>()
    val progressionFlow: Flow<MltProgression> get() = channel.asFlow()

    data class MltProgression (val positionMs: Long, val durationMs: Long, var minPositionMs: Long, var maxPositionMs: Long)

    fun broadcastProgression(delayTimeInMillis: Long) {
        progressionJob = mltPlayerData.coroutineScope.launch {
            while (isActive) {
                delay(delayTimeInMillis)
                sendProgressionPosition()
            }
        }
    }

    private suspend fun sendProgressionPosition() {
        val liveTime = calculateLivePositionMs(params)
        val progressionPosition = calculatePositionMs(params).takeIf { it >= 0 } ?: liveTime

        // The lower bound is the window duration minus the live offset, and the upper bound is the
        // live offset itself.
        val progression = MltProgression(progressionPosition, params.duration, mltPlayerData.currentWindow.durationMs - liveTime, liveTime)
        if (!channel.isClosedForSend) channel.send(progression)
    }

    /**
     * Shifts the player position by the window's offset into its period and rebases it on the
     * stream start, e.g. 10000 + 5000 - 3000 = 12000, clamped at zero.
     */
    private suspend fun calculatePositionMs(params: StreamData) : Long = withContext(Dispatchers.Main) {
        (exoPlayerWrapper.exoPlayer.currentPosition +
                mltPlayerData.currentWindow.positionInFirstPeriodMs -
                params.startBoundaryMs).coerceAtLeast(0)
    }

    private suspend fun calculateLivePositionMs(params: StreamData) : Long = withContext(Dispatchers.Main) {
        (mltPlayerData.currentWindow.defaultPositionMs +
                mltPlayerData.currentWindow.positionInFirstPeriodMs -
                params.startBoundaryMs).coerceAtLeast(0)
    }

    /**
     * Cancel the current progression broadcast job and start a new one
     */
    fun onSeek() {
        // Runs on one coroutine so the cancel, the immediate send and the restart happen in that
        // order.
        mltPlayerData.coroutineScope.launch {
            progressionJob?.cancel()
            //Send the position seek as soon as the job is canceled to prevent a delay
            sendProgressionPosition()
            broadcastProgression(DELAY_PROGRESSION)
        }
    }

}
