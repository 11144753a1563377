/*
 * Keeps one process-wide, lock-guarded list of GenericPlayerAdapter instances and passes player
 * events out to them. Adapters join through addPlayerAdapter and leave through
 * removePlayerAdapter. Each on* method forwards its event to every registered adapter in insertion
 * order while holding the list's monitor. The state queries ask only the most recently added
 * adapter and return false when none is registered. The companion object holds the shared
 * instance.
 */
package tv.zenmetor.smartlib.player

/**
 * Singleton for player events management.
 */
class CGenericPlayerEventListener {

    /**
     * Every method synchronizes on this list itself, so registration, removal and event delivery
     * never interleave across threads.
     */
    private val playerAdapters = ArrayList<GenericPlayerAdapter>()

    /**
     * Adds a Player adapter to the listener.
     */
    fun addPlayerAdapter(playerAdapter: GenericPlayerAdapter) {
        synchronized(playerAdapters) {
            // contains compares with equals, so an adapter that is already registered is not added
            // again and does not receive each event twice.
            if (playerAdapters.contains(playerAdapter) == false) {
                playerAdapters.add(playerAdapter)
            }
        }
    }

    /**
     * Removes a Player adapter from the listener.
     */
    fun removePlayerAdapter(playerAdapter: GenericPlayerAdapter) {
        synchronized(playerAdapters) {
            playerAdapters.remove(playerAdapter)
        }
    }

    fun isPlaying(): Boolean {
        // last() is the newest registered adapter: with A then B added, B answers; once B is
        // removed, A answers again.
        return synchronized(playerAdapters) { if (playerAdapters.size > 0) {
            playerAdapters.last().isPlaying()
        } else
            false }
    }

    fun isBuffering(): Boolean {
        return synchronized(playerAdapters) { if (playerAdapters.size > 0) {
            playerAdapters.last().isBuffering()
        } else
            false }
    }

    fun isStarted(): Boolean {
        return synchronized(playerAdapters) { if (playerAdapters.size > 0) {
            playerAdapters.last().isStarted()
        } else
            false }
    }

    /**
     * A session start is delivered to adapters as notifyFirstImage.
     */
    fun onSessionStart() {
        synchronized(playerAdapters) {
            playerAdapters.forEach {
                it.notifyFirstImage()
            }
        }
    }

    fun onSeek(begin: Long, end: Long) {
        synchronized(playerAdapters) {
            playerAdapters.forEach {
                it.notifySeek(begin, end)
            }
        }
    }

    fun onStallStart() {
        synchronized(playerAdapters) {
            playerAdapters.forEach {
                it.notifyStallStart()
            }
        }
    }

    fun onStallEnd(playing: Boolean) {
        synchronized(playerAdapters) {
            playerAdapters.forEach {
                it.notifyStallEnd(playing)
            }
        }
    }

    fun onLayerSwitch(bitrate: Int) {
        synchronized(playerAdapters) {
            playerAdapters.forEach {
                it.notifyLayerSwitch(bitrate)
            }
        }
    }

    fun onSessionPause() {
        synchronized(playerAdapters) {
            playerAdapters.forEach {
                it.notifyPause()
            }
        }
    }

    fun onSessionResume() {
        synchronized(playerAdapters) {
            playerAdapters.forEach {
                it.notifyResume()
            }
        }
    }


    companion object {
        // Singleton
        @JvmStatic
        val instance = CGenericPlayerEventListener()
            /**
             * The getter synchronizes on the companion object, and the instance itself is created
             * once, when the companion initializes.
             */
            @Synchronized get
    }
}
