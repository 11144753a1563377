package tv.molotov.android.player.tracking

/**
 * Told when the tracking session starts and stops.
 */
interface MltTrackerListener {
    fun onStartTracker()

    fun onStopTracker()
}
