/*
 * Contract for a player that exposes an MltPlayerView, is prepared from StreamData, and can be
 * released or resumed on display.
 */
package tv.molotov.android.player.mltplayer

import tv.molotov.android.player.data.StreamData
import tv.molotov.android.player.view.MltPlayerView

interface MltPlayer {
    val mltPlayerView: MltPlayerView
    fun prepare(streamData: StreamData)

    fun release()
    fun onResumeDisplay()
}
