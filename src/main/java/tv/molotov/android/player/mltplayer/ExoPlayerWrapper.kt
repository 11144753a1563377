/*
 * Holds an ExoPlayer and a MediaSource together as one mutable pair.
 */
package tv.molotov.android.player.mltplayer

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.source.MediaSource

internal data class ExoPlayerWrapper(var exoPlayer: ExoPlayer, var mediaSource: MediaSource)
