/*
 * Settings that feed the YOUBORA options and the plugin's log level.
 */
package tv.molotov.android.player.tracking.youbora

import tv.molotov.android.player.utils.DeviceType

data class MltYouboraConfig(
    val accountCode: String,
    val enabled: Boolean,
    val deviceType: DeviceType,
    val isPlayerDebug: Boolean,
    val userId: String
)
