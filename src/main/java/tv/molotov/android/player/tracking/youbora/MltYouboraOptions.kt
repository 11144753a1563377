/*
 * Copies a YOUBORA config into NPAW Options, either into new ones or into an existing instance.
 */
package tv.molotov.android.player.tracking.youbora

import com.npaw.youbora.lib6.plugin.Options
import tv.molotov.android.player.utils.DeviceType

object MltYouboraOptions {

    fun createOptions(config: MltYouboraConfig?): Options {
        val options = Options()
        fillOptionsWithConfig(options, config)
        return options
    }

    fun updateOptions(options: Options, config: MltYouboraConfig?) {
        fillOptionsWithConfig(options, config)
    }

    /**
     * A null config disables tracking and sets the account code and username to null; the device
     * type is resolved by DeviceType even for null.
     */
    private fun fillOptionsWithConfig(options: Options, config: MltYouboraConfig?) {
        options.accountCode = config?.accountCode
        options.enabled = config?.enabled ?: false
        options.deviceType = DeviceType.getDeviceType(config?.deviceType)
        options.username = config?.userId
    }
}
