package tv.molotov.android.player.config

/**
 * A video size, in pixels, that the track selector must not exceed.
 */
enum class MltVideoResolution(val width: Int, val height: Int) {
    HIGH(1920, 1080)
}
