/*
 * Subclasses ExoPlayer's PlayerView unchanged, with overloaded constructors so it can be inflated
 * from XML layouts.
 */
package tv.molotov.android.player.view

import android.content.Context
import android.util.AttributeSet

import com.google.android.exoplayer2.ui.PlayerView

class MltPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PlayerView(context, attrs, defStyleAttr)
