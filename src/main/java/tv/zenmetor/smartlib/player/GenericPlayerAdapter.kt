/*
 * Bridges a client player implementing IGenericPlayerApi to the engine's PlayerAdapterHandler. The
 * getters read name, version, bitrate, position, duration and capabilities from the attached
 * player, and fall back to fixed defaults when none is attached. attachPlayer stores the player,
 * and for GenericPlayerApi subclasses it hands over this adapter so their notify calls reach the
 * engine. detachPlayer undoes that before calling super. The singleton hooks register this adapter
 * with CGenericPlayerEventListener, which then forwards shared player events to it.
 */
package tv.zenmetor.smartlib.player

import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue
import tv.zenmetor.motorjs.QuickJSUtils
import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.manager.LoggerManager
import tv.zenmetor.smartlib.engine.player.PlayerAdapterHandler

class GenericPlayerAdapter : PlayerAdapterHandler() {

    /**
     * Set for any accepted player, whereas player below is set only for GenericPlayerApi
     * subclasses.
     */
    private var iPlayer: IGenericPlayerApi? = null
    override fun getName(): String {
        return iPlayer?.playerName ?: "Generic"
    }

    override fun getVersion(): String {
        return iPlayer?.version ?: "0"
    }

    override fun getBitrate(): Int {
        // Returns -1 as the bitrate when no player is attached.
        return iPlayer?.currentBitrate ?: -1
    }

    override fun getPosition(): Double {
        return iPlayer?.currentPosition ?: 0.0
    }

    override fun getDuration(): Double {
        return iPlayer?.totalDuration ?: 0.0
    }

    override fun getCapabilities(): JSValue {
        val context = CoreEngine.instance.jsContext
        // default supported capabilities for ad tracking
        val defaultReply = context.createJSObject();
        // The default reply is built on every call but is returned only when there is no player or
        // it reports no capabilities.
        defaultReply.setProperty("adTracking", context.createJSBoolean(false))

        return iPlayer?.capabilities?.let {
            // Client capabilities are converted into a JS value in the engine context and then
            // cast to a JSObject.
            QuickJSUtils.toJS(
                context,
                it
            ).cast(JSObject::class.java)
        } ?: defaultReply
    }

    private var player: GenericPlayerApi? = null

    override fun checkPlayer(player: Any?, listener: Any?): Boolean {
        // The listener argument plays no part in the check.
        return player is IGenericPlayerApi || player is GenericPlayerApi
    }

    override fun attachPlayer(adapter: JSObject, player: Any, listener: Any?): Boolean {
        if (checkPlayer(player, listener)) {
            // The base class is attached first, and the player fields are set only after it.
            super.attachPlayer(adapter, player, listener)

            // This cast also holds for GenericPlayerApi, because that class implements
            // IGenericPlayerApi.
            iPlayer = player as IGenericPlayerApi
            if (player is GenericPlayerApi) {
                this.player = player
                player.setPlayerAdapterHandler(this)
            }
            return true
        }

        return false
    }


    override fun attachPlayerFromSmartLibSingleton() {
        LoggerManager.instance.printDebugLogs(TAG, "Attaching generic player to SmartLib singleton")

        CGenericPlayerEventListener.instance.addPlayerAdapter(this)
    }

    override fun detachPlayer() {
        // The client's handler is cleared first, so its later notify calls log an error instead of
        // reaching this detached adapter.
        player?.setPlayerAdapterHandler(null)
        player = null
        iPlayer = null

        super.detachPlayer()
    }

    override fun detachPlayerFromSmartLibSingleton() {
        LoggerManager.instance.printDebugLogs(TAG, "Detaching generic player from SmartLib singleton")

        CGenericPlayerEventListener.instance.removePlayerAdapter(this)
    }


    /**
     * This adapter keeps no per-session player objects, so there is nothing to set up or release.
     */
    override fun initSessionPlayerObjects() {

    }

    override fun releaseSessionPlayerObjects() {

    }

    companion object {
        private const val TAG = "BpkGenericPlayerAdapter"
    }
}
