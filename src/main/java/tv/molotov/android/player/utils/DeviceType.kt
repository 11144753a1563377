/*
 * Classifies the device form factor and maps it to a platform label string, with null or ANOTHER
 * falling back to the generic label.
 */
package tv.molotov.android.player.utils

enum class DeviceType {
    PHONE,
    TABLET,
    TV,
    ANOTHER;

    companion object {

        fun getDeviceType(deviceType: DeviceType?): String {
            return when (deviceType) {
                PHONE -> "AndroidPhone"
                TABLET -> "AndroidTablet"
                TV -> "AndroidTV"
                else -> "Android"
            }
        }

        fun isDeviceTV(deviceType: DeviceType?): Boolean {
            return deviceType == TV
        }
    }
}
