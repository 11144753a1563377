/*
 * Hosts a QuickJS runtime that runs a bundled script and hands native handlers to it as named
 * singletons. init stores the Android context and starts the ad manager on the calling thread. It
 * then queues setupEngine on the CoreExecutor and starts that executor. setupEngine builds the
 * runtime and context, evaluates the asset script, wraps its global "smartlib" object in
 * CoreSingleton and passes each handler's JS object to the matching singleton's init. getManager
 * and getSingleton queue their lookups on the same executor and return results through
 * CoreJSCallback. release queues teardown and swaps in a fresh executor.
 */
package tv.zenmetor.smartlib.engine

import android.content.Context
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue
import java.io.IOException
import tv.zenmetor.motorjs.JSContext
import tv.zenmetor.motorjs.JSRuntime
import tv.zenmetor.motorjs.QuickJS
import tv.zenmetor.smartlib.ad.InternalAdManager
import tv.zenmetor.smartlib.ad.simid.SimidControllerManagerHandler
import tv.zenmetor.smartlib.engine.executor.CoreExecutor
import tv.zenmetor.smartlib.engine.executor.CoreJSCallback
import tv.zenmetor.smartlib.engine.executor.CoreWorker
import tv.zenmetor.smartlib.engine.manager.LoggerManager
import tv.zenmetor.smartlib.engine.player.PlayerManagerHandler
import tv.zenmetor.smartlib.engine.system.CacheHandler
import tv.zenmetor.smartlib.engine.system.LoggerHandler
import tv.zenmetor.smartlib.engine.system.MdnsHandler
import tv.zenmetor.smartlib.engine.system.RequestHandler
import tv.zenmetor.smartlib.plugins.diversity.DiversityPlugin
import tv.zenmetor.smartlib.plugins.omsdk.OMSDKPlugin

class CoreEngine {
    /**
     * Guards both init and release: it is set true at the end of init and cleared at the start of
     * release, and only this class can change it.
     */
    var isInitialized = false
        private set
    private lateinit var jsRuntime: JSRuntime
    lateinit var jSContext: JSContext
        private set
    /**
     * Read-only alias of jSContext; reading either one before setupEngine has assigned it throws,
     * because the lateinit is still unset.
     */
    val jsContext: JSContext get() = jSContext
    lateinit var context: Context

    // System managers
    lateinit var worker: CoreWorker
        private set
    lateinit var coreSingleton: CoreSingleton
        private set
    lateinit var requestHandler: RequestHandler
        private set
    private lateinit var mdnsHandler: MdnsHandler
    private lateinit var cacheHandler: CacheHandler
    lateinit var internalAdManager: InternalAdManager
        private set
    lateinit var playerManager: PlayerManagerHandler
        private set
    lateinit var simidControllerManager: SimidControllerManagerHandler
        private set
    private lateinit var omsdkPlugin: OMSDKPlugin

    /**
     * Taken from the LoggerManager singleton when the engine is built; setupEngine registers its
     * JS object as the "LoggerManager" singleton.
     */
    private val loggerHandler: LoggerHandler = LoggerManager.getInstance().loggerHandler
    /**
     * release stops this executor and assigns a new one, so a later init queues setup on a fresh
     * executor and starts it.
     */
    var coreExecutor: CoreExecutor = CoreExecutor()
        private set

    /**
     * Synchronized with an early return, so a repeated init returns without doing anything, and
     * concurrent callers wait on the engine's monitor.
     */
    @Synchronized
    fun init(applicationContext: Context) {
        if (isInitialized) {
            return
        }

        // The start time is passed into setupEngine, so the logged load time covers this method
        // plus the setup run on the executor.
        val start = System.currentTimeMillis()
        LoggerManager.getInstance().printDebugLogs("BpkCoreEngine", "Loading engine...")
        LoggerManager.getInstance().printDebugLogs("BpkCoreEngine", "Version: 7a12343")

        context = applicationContext
        internalAdManager = InternalAdManager(context, this)
        // The ad manager is built here on the calling thread; its init() runs later inside
        // setupEngine, once the JS context exists.
        internalAdManager.initOnSameThread()

        coreExecutor.executeFirst { setupEngine(this, applicationContext, start) }
        coreExecutor.start()

        // The plugin is created on the executor; a failure here is only logged
        try {
            omsdkPlugin.activate()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The flag is set once setup has been queued, so a true value does not mean setupEngine
        // has finished.
        isInitialized = true
    }

    /**
     * The lookup runs on the executor: invokeManager reads the property called name from the
     * "SmartLib" singleton and passes it to the callback.
     */
    fun getManager(name: String?, callback: CoreJSCallback) {
        coreExecutor.execute { invokeManager(this, name, callback) }
    }

    fun getSingleton(name: String, callback: CoreJSCallback) {
        coreExecutor.execute { invokeSingleton(callback, this, name) }
    }

    /**
     * Does nothing when not initialized; the flag is cleared first, so a second call returns
     * early.
     */
    fun release() {
        if (!isInitialized) {
            return
        }

        isInitialized = false
        // teardown is queued before stop() so it goes to the executor that ran setup; the
        // replacement executor then serves any later init.
        coreExecutor.execute { teardown(this) }
        coreExecutor.stop()
        coreExecutor = CoreExecutor()
    }

    companion object {
        /**
         * One eagerly created engine; both instance and getInstance return it, and Java sees the
         * getter as sharedInstance.
         */
        private val sharedInstance = CoreEngine()

        @JvmStatic
        val instance: CoreEngine
            @Synchronized @JvmName("sharedInstance") get() = sharedInstance
        @JvmStatic fun getInstance() = instance

        /**
         * Maps null, String, Boolean and Int through the shared engine's JS context; any other
         * type, for example a Long or a Double, logs a warning and becomes JS null.
         */
        fun toJSValue(value: Any?): JSValue {
            val context = instance.jSContext

            return when (value) {
                null -> context.createJSNull()
                is String -> context.createJSString(value)
                is Boolean -> context.createJSBoolean(value)
                is Int -> context.createJSNumber(value)
                else -> {
                    LoggerManager.getInstance()
                        .printWarnLogs(
                            "BpkCoreEngine",
                            "Unsupported type of JSValue: " + value.javaClass.simpleName
                        )
                    context.createJSNull()
                }
            }
        }


        private fun setupEngine(engine: CoreEngine, context: Context, startTime: Long) {
            val quickJs = QuickJS.Builder().build()
            engine.jsRuntime = quickJs.createJSRuntime().also {
                it.setMaxStackSize(10000000)
            }
            engine.jSContext = engine.jsRuntime.createJSContext()
            // The asset is read whole into a byte array sized by available() and decoded as UTF-8;
            // "smartlib.js" is the name passed along with the source.
            engine.jSContext.evaluate(
                try {
                    val assets = context.assets
                    val stream = try {
                        assets.open("smartlib.min.js")
                    } catch (e: IOException) {
                        e.printStackTrace()
                        null
                    }
                    val data = ByteArray(stream!!.available())
                    stream.read(data)
                    stream.close()
                    String(data, Charsets.UTF_8)
                } catch (e: IOException) {
                    e.printStackTrace()
                    null
                }, "smartlib.js"
            )

            // The script must define a global "smartlib" object; CoreSingleton looks up singleton
            // modules among its properties, so this must be set before any initSingleton call
            // below.
            engine.coreSingleton = CoreSingleton(
                engine.jSContext.globalObject
                    .getProperty("smartlib").cast(JSObject::class.java)
            )

            LoggerManager.getInstance().printDebugLogs("BpkCoreEngine", "Registering system functions...")

            engine.worker = CoreWorker(engine)
            engine.coreSingleton.initSingleton("LoggerManager", engine.loggerHandler.createJSObject(engine.jSContext))

            engine.requestHandler = RequestHandler(engine.context, engine.jSContext)
            engine.coreSingleton.initSingleton("RequestManager", engine.requestHandler.createJSObject())

            engine.mdnsHandler = MdnsHandler(engine.context, engine)
            engine.coreSingleton.initSingleton("MdnsManager", engine.mdnsHandler.createJSObject())

            // Completes the ad manager setup begun in init, now that the JS context and singletons
            // exist.
            engine.internalAdManager.init()

            engine.omsdkPlugin = OMSDKPlugin(engine.context, engine)
            engine.omsdkPlugin.init()
            // The diversity plugin is kept only in this local, so teardown has no reference with
            // which to release it.
            val diversityPlugin = DiversityPlugin(engine.context, engine)
            diversityPlugin.init()

            engine.playerManager = PlayerManagerHandler(engine.jSContext)
            engine.coreSingleton.initSingleton("PlayerManager", engine.playerManager.createJSObject())
            engine.cacheHandler = CacheHandler(engine.context, engine.jSContext)
            engine.coreSingleton.initSingleton("CacheManager", engine.cacheHandler.createJSObject())
            engine.simidControllerManager = SimidControllerManagerHandler(engine.jSContext)
            engine.coreSingleton.initSingleton("SimidControllerManager", engine.simidControllerManager.createJSObject())

            LoggerManager.getInstance().printDebugLogs(
                "BpkCoreEngine",
                ("Took " + (System.currentTimeMillis() - startTime) + "ms to load")
            )
        }

        /**
         * Releases mdns, the ad manager and OMSDK, printing but not rethrowing an OMSDK failure,
         * then closes the JS context before the runtime that created it.
         */
        private fun teardown(engine: CoreEngine) {
            engine.mdnsHandler.release()
            engine.internalAdManager.release()
            try {
                engine.omsdkPlugin.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            engine.jSContext.close()
            engine.jsRuntime.close()
        }

        private fun invokeSingleton(callback: CoreJSCallback, engine: CoreEngine, name: String) {
            callback.run(engine.coreSingleton.getSingleton(name))
        }

        /**
         * The non-null assertion throws if the cast gives null for name.
         */
        private fun invokeManager(engine: CoreEngine, name: String?, callback: CoreJSCallback) {
            val smartLib = engine.coreSingleton
                .getSingleton("SmartLib")
            callback.run(smartLib.getProperty(name).cast(JSObject::class.java)!!)
        }
    }
}
