/*
 * Reads the system screen brightness and the music stream volume on each content change and
 * reports each one to the optional interactor as a percentage. A value is reported only when it
 * differs from the last one seen, so a change to one setting does not resend the other.
 */
package tv.molotov.android.player.content

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.provider.Settings
import tv.molotov.android.player.states.MltPlayerStateInteractor

/**
 * An observer to detect when brightness or volume levels are modified.
 */
class AudioAndBrightnessContentObserver(
    private val context: Context,
    private val stateInteractor: MltPlayerStateInteractor?
) : ContentObserver(null) {

    /**
     * Last reported values, starting at 0, so a first reading of 0 is never reported.
     */
    private var currentBrightness = 0
    private var currentVolume = 0

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        // Falls back to DEFAULT_BRIGHTNESS_LEVEL when the setting cannot be read.
        val brightness: Int = Settings.System.getInt(
            context.contentResolver,
            Settings.System.SCREEN_BRIGHTNESS,
            DEFAULT_BRIGHTNESS_LEVEL
        )
        val volume: Int = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

        if (currentBrightness != brightness) {
            currentBrightness = brightness
            stateInteractor?.notifyBrightnessChanged(
                percent = brightnessToPercent(level = currentBrightness)
            )
        }
        if (currentVolume != volume) {
            currentVolume = volume
            stateInteractor?.notifyVolumeChanged(
                percent = volumeToPercent(volume = currentVolume)
            )
        }
    }

    /**
     * Integer division truncates: volume 7 with a stream maximum of 15 gives 700 / 15 = 46.
     */
    private fun volumeToPercent(volume: Int): Int =
        volume * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

    /**
     * Level 128 gives 12800 / 255 = 50, and level 255 gives 100.
     */
    private fun brightnessToPercent(level: Int): Int = level * 100 / MAX_BRIGHTNESS_LEVEL

    companion object {
        const val DEFAULT_BRIGHTNESS_LEVEL = 0
        const val MAX_BRIGHTNESS_LEVEL = 255
    }
}
