package tv.zenmetor.smartlib.player

import tv.zenmetor.smartlib.engine.manager.LoggerManager
import tv.zenmetor.smartlib.engine.player.PlayerAdapterHandler

/**
 * SmartLib PlayerApi implementation used with generic players.
 * This class MUST be extended by any client sourcecode that uses the SmartLib API and a generic player
 */
abstract class GenericPlayerApi : IGenericPlayerApi {
    // Variable reference to the engine's API
    private var playerAdapterHandler: PlayerAdapterHandler? = null

    // Following method must be called by the engine prior to any other in order to use it
    fun setPlayerAdapterHandler(playerAdapterHandler: PlayerAdapterHandler?) {
        // Passing null detaches; afterwards every notify call only logs an error.
        this.playerAdapterHandler = playerAdapterHandler
    }

    /**
     * Event to notify Single Player at precached ended
     */
    fun notifyPrecacheEnded() {
        // With no handler the event is dropped, not queued: it is logged as an implementation
        // error and is not replayed after a later attach.
        playerAdapterHandler?.let {
            it.notifyPrecacheEnded()
        } ?: run {
            LoggerManager.instance.printErrorLogs(TAG,
                "Implementation error: session.attachPlayer should be called prior to onPrecachedEnded event. This event is called when the player starts buffering chunks."
            )
        }
    }

    /**
     * Event to notify Single Player for the first image displayed
     */
    fun notifyFirstImage() {
        // Same rule as the other notify methods: the first image is reported only if a handler was
        // set beforehand.
        playerAdapterHandler?.let {
            it.notifyFirstImage()
        } ?: run {
            LoggerManager.instance.printErrorLogs(TAG,
                "Implementation error: session.attachPlayer(...) should be called prior to notifyFirstImage. This event is called when the first image is displayed."
            )
        }
    }

    /**
     * Method to notify the player is in pause
     */
    fun notifyPause() {
        playerAdapterHandler?.let {
            it.notifyPause()
        } ?: run {
            LoggerManager.instance.printErrorLogs(TAG,
                "Implementation error: session.attachPlayer(...) should be called prior to notifyPause."
            )
        }
    }

    /**
     * Method to notify the player from pause state to resume state
     */
    fun notifyResume() {
        playerAdapterHandler?.let {
            it.notifyResume()
        } ?: run {
            LoggerManager.instance.printErrorLogs(TAG,
                "Implementation error: session.attachPlayer(...) should be called prior to notifyResume."
            )
        }
    }

    /**
     * Method to notify the player switches the level.
     */
    fun notifyLayerSwitch(bitrate: Int) {
        playerAdapterHandler?.let {
            it.notifyLayerSwitch(bitrate)
        } ?: run {
            LoggerManager.instance.printErrorLogs(TAG,
                "Implementation error: session.attachPlayer(...) should be called prior to notifyLayerSwitch."
            )
        }
    }

    /**
     * Method to intend the player is in stall mode
     */
    fun notifyStallStart() {
        playerAdapterHandler?.let {
            it.notifyStallStart()
        } ?: run {
            LoggerManager.instance.printErrorLogs(TAG,
                "Implementation error: session.attachPlayer(...) should be called prior to notifyStallStart."
            )
        }
    }


    /**
     * Method to notify the player from stall state to playing state. if isPlaying is true,
     * it means there was a stall when player is in playing mode.
     */
    fun notifyStallEnd(isPlaying: Boolean) {
        // isPlaying is passed through unchanged; true marks a stall that occurred while playing.
        playerAdapterHandler?.let {
            it.notifyStallEnd(isPlaying)
        } ?: run {
            LoggerManager.instance.printErrorLogs(TAG,
                "Implementation error: session.attachPlayer(...) should be called prior to notifyStallEnd."
            )
        }
    }

    /**
     * Method to notify seek info
     */
    fun notifySeek(start: Long, end: Long) {
        playerAdapterHandler?.let {
            // start and end are forwarded unchanged; their order and units are not checked here.
            it.notifySeek(start, end)
        } ?: run {
            LoggerManager.instance.printErrorLogs(TAG,
                "Implementation error: session.attachPlayer(...) should be called prior to notifySeek."
            )
        }
    }

    /**
     * Method to publish the player error code
     * this has to be called before stopStreamingSession when the player error code as a string
     */
    fun setPlayerErrorCode(playerErrorCode: String?) {
        // A null code is forwarded as is. The call must come before stopStreamingSession, or the
        // code is not set in time for the session stop.
        playerAdapterHandler?.let {
            it.setPlayerErrorCode(playerErrorCode)
        } ?: run {
            LoggerManager.instance.printErrorLogs(TAG,
                "Implementation error: session.attachPlayer(...) should be called prior to setPlayerErrorCode. This has to be called before stopStreamingSession when the player error code as a string."
            )
        }
    }


    companion object {
        private const val TAG = "BpkGenericPlayerApi"
    }
}
