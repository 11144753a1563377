package tv.molotov.android.player.config

import tv.molotov.android.player.tracking.youbora.MltYouboraConfig

/**
 * A set of parameters sent to the player at start
 *
 * @property isFullScreen True if the player should be displayed in full-screen mode.
 * @property youboraConfig To set Youbora parameters.
 * @property maxVideoResolution The maximum value the player must not exceed. If null, no maximum value defined.
 */
data class MltPlayerConfig(
    val isFullScreen: Boolean,
    val youboraConfig: MltYouboraConfig?,
    val maxVideoResolution: MltVideoResolution? = null
)
