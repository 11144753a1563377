/*
 * Lets JS scripts register whichever player adapter classes exist on the classpath, and later
 * finds an adapter that accepts a given player object. loadPlayerAdapters must run first: it fills
 * the class map that attachPlayer searches and creates the JS object that registerAdapter writes
 * into, so attachPlayer finds nothing before it. attachPlayer builds each adapter by reflection
 * and asks it to check the player. The first adapter that accepts the player is returned. It is
 * attached in two ways: through a task queued on the core executor that creates a JS adapter
 * object, and directly on the calling thread.
 */
package tv.zenmetor.smartlib.engine.player

import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue
import com.hippo.quickjs.android.JavaMethod
import tv.zenmetor.motorjs.JSContext
import tv.zenmetor.motorjs.QuickJSUtils
import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.manager.LoggerManager
import java.util.HashMap

class PlayerManagerHandler(private val jsContext: JSContext) {
    /**
     * Maps a JS-facing adapter name to its class; it is only filled by loadPlayerAdapters, and a
     * repeated name overwrites the earlier class.
     */
    private val playerAdapterClasses = HashMap<String, Class<*>>()
    private lateinit var jsPlayerAdapters: JSObject

    private fun registerAdapter(adapterClass: Class<*>, name: String) {
        playerAdapterClasses[name] = adapterClass
        // JS sees each name mapped to itself as a string, e.g. exoplayer: "exoplayer".
        jsPlayerAdapters.setProperty(name, jsContext.createJSString(name))
    }

    fun attachPlayer(player: Any, listener: Any?): PlayerAdapterHandler? {
        var playerAdapterHandler: PlayerAdapterHandler

        // HashMap iteration order is unspecified, so when several adapters accept the same player
        // the winner does not follow registration order.
        for (playerAdapterClass in playerAdapterClasses.values) {
            try {
                // A missing public no-arg constructor, a failed cast or an exception from
                // checkPlayer lands in the catch below, and the loop moves on to the next class.
                playerAdapterHandler = playerAdapterClass.getConstructor().newInstance() as PlayerAdapterHandler
                if (playerAdapterHandler.checkPlayer(player, listener)) {
                    // The queued task runs on the executor's own thread, so it is not ordered
                    // against the same-thread attach that follows.
                    CoreEngine.getInstance().coreExecutor.execute(
                        attachPlayerTask(
                            this,
                            playerAdapterHandler,
                            player,
                            listener
                        )
                    )

                    // The attach on same thread
                    playerAdapterHandler.attachPlayerOnSameThread(player, listener)

                    return playerAdapterHandler
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Reached when the map is empty or no adapter accepted; the player and listener class
        // names are logged for diagnosis.
        LoggerManager.getInstance().printWarnLogs("BpkPlayerManagerHandler", "Player type: " + player.javaClass.name)
        if (listener != null) {
            LoggerManager.getInstance().printWarnLogs("BpkPlayerManagerHandler", "Listener type: " + listener.javaClass.name)
        } else {
            LoggerManager.getInstance().printWarnLogs("BpkPlayerManagerHandler", "Listener type: null")
        }

        return null
    }

    /**
     * Exposes only loadPlayerAdapters to JS; if reflection fails, the error is printed and the
     * object is returned without that property.
     */
    fun createJSObject(): JSObject {
        val jsObject = jsContext.createJSObject()

        try {
            jsObject.setProperty("loadPlayerAdapters", jsContext.createJSFunction(this, JavaMethod.create(
                JSValue::class.java,
                PlayerManagerHandler::class.java.getMethod("loadPlayerAdapters")
            )))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return jsObject
    }

    @Suppress("UNUSED")
    fun loadPlayerAdapters(): JSValue {
        // A fresh JS object is made on every call, but playerAdapterClasses keeps the entries from
        // earlier calls.
        jsPlayerAdapters = jsContext.createJSObject()

        // Each lookup fails when that class is not on the classpath and is then skipped silently;
        // with only Media3Adapter present the result is { media3: "media3" }.
        try {
            registerAdapter(Class.forName("tv.zenmetor.smartlib.player.ExoPlayerAdapter"), "exoplayer")
        } catch (e: Exception) {
            // Nothing todo
        }
        try {
            registerAdapter(Class.forName("tv.zenmetor.smartlib.player.Media3Adapter"), "media3")
        } catch (e: Exception) {
            // Nothing todo
        }
        try {
            registerAdapter(Class.forName("tv.zenmetor.smartlib.player.ExoPlayerAdapterSupport"), "exoplayersupport")
        } catch (e: Exception) {
            // Nothing todo
        }
        try {
            registerAdapter(Class.forName("tv.zenmetor.smartlib.player.ExoPlayerAdapterSupport2_12_0"), "exoplayersupport-2.12.0")
        } catch (e: Exception) {
            // Nothing todo
        }
        try {
            registerAdapter(Class.forName("tv.zenmetor.smartlib.player.GenericPlayerAdapter"), "generic")
        } catch (e: Exception) {
            // Nothing todo
        }
        try {
            registerAdapter(Class.forName("tv.zenmetor.smartlib.player.CytavexPlayerAdapter"), "cytavex")
        } catch (e: Exception) {
            // Nothing todo
        }
        try {
            registerAdapter(Class.forName("tv.zenmetor.smartlib.player.VisualOnPlayerAdapter"), "visualon")
        } catch (e: Exception) {
            // Nothing todo
        }
        try {
            registerAdapter(Class.forName("tv.zenmetor.smartlib.player.VOPlayerAdapter"), "voplayer")
        } catch (e: Exception) {
            // Nothing todo
        }
        try {
            registerAdapter(Class.forName("tv.zenmetor.smartlib.player.KalturaPlayerAdapter"), "kaltura")
        } catch (e: Exception) {
            // Nothing todo
        }
        try {
            registerAdapter(Class.forName("tv.zenmetor.smartlib.player.ConnectPlayerAdapter"), "connectplayer")
        } catch (e: Exception) {
            // Nothing todo
        }
        try {
            registerAdapter(Class.forName("tv.zenmetor.smartlib.player.THEOPlayerAdapter"), "theoplayer")
        } catch (e: Exception) {
            // Nothing todo
        }
        try {
            registerAdapter(Class.forName("tv.zenmetor.smartlib.player.BitmovinPlayerAdapter"), "bitmovin")
        } catch (e: Exception) {
            // Nothing todo
        }

        return jsPlayerAdapters
    }

    // S C R A P P E R   M E T H O D S

    companion object {
        /**
         * The JS "smartlib.PlayerAdapter" instance is created only when the Runnable runs, in the
         * handler's JS context on the executor thread, and is then handed to the adapter.
         */
        fun attachPlayerTask(handler: PlayerManagerHandler, playerAdapterHandler: PlayerAdapterHandler, player: Any, listener: Any?): Runnable {
            return Runnable {
                val jsPlayerAdapter = QuickJSUtils.create(handler.jsContext, "smartlib.PlayerAdapter")
                playerAdapterHandler.attachPlayer(jsPlayerAdapter, player, listener)
            }
        }
    }
}
