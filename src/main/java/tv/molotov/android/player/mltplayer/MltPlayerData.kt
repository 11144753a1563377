/*
 * Bundles mutable playback state, the stream params and current window index, with a
 * Timeline.Window and a CoroutineScope that stay fixed once built.
 */
package tv.molotov.android.player.mltplayer

import com.google.android.exoplayer2.Timeline
import kotlinx.coroutines.CoroutineScope
import tv.molotov.android.player.data.StreamData

internal data class MltPlayerData(var params: StreamData,
                                  var currentWindowIndex: Int,
                                  val currentWindow: Timeline.Window,
                                  val coroutineScope: CoroutineScope)
