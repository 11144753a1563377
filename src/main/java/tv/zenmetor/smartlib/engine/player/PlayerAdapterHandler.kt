/*
 * Connects a native media player to a JavaScript player-adapter object that lives in the engine's
 * QuickJS context. attachPlayer publishes the subclass's player getters and lifecycle hooks as JS
 * functions on that object. The notify, set and is/get methods work in the other direction: each
 * posts a task to the engine's core executor, and the task calls into or reads from the adapter
 * object and its "handler" property. Every JS-side step first checks jsPlayerAdapter, so once
 * detachPlayer clears it, queued tasks do nothing. The diversity methods build an optional plugin
 * by reflection, pass it options and manifests from JS, and merge its data into session reports
 * when JS asks for it.
 */
package tv.zenmetor.smartlib.engine.player

import com.hippo.quickjs.android.JSBoolean
import com.hippo.quickjs.android.JSFunction
import com.hippo.quickjs.android.JSNumber
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSUndefined
import com.hippo.quickjs.android.JSValue
import com.hippo.quickjs.android.JavaMethod

import java.lang.reflect.InvocationTargetException
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

import tv.zenmetor.motorjs.QuickJSUtils
import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.manager.LoggerManager
import tv.zenmetor.smartlib.plugins.diversity.DiversityManifest
import tv.zenmetor.smartlib.plugins.diversity.DiversityOptions

abstract class PlayerAdapterHandler {
    /**
     * JvmName fixes the accessor names as getJSPlayerAdapter and setJSPlayerAdapter for Java
     * callers, instead of the Kotlin default getJsPlayerAdapter. attachPlayer sets it and
     * detachPlayer clears it; null means no adapter is attached.
     */
    @get:JvmName("getJSPlayerAdapter")
    @set:JvmName("setJSPlayerAdapter")
    var jsPlayerAdapter: JSObject? = null
    /**
     * Both values are taken from the CoreEngine singleton when the handler is constructed, so the
     * engine must be set up before any subclass is created. All JS work below runs as tasks handed
     * to this executor.
     */
    private val executor = CoreEngine.getInstance().coreExecutor
    private val jsContext = CoreEngine.getInstance().jsContext

    /**
     * Holds the instance returned by initDiversitySession. It is reached only through reflection
     * (setConfiguration, init, setSteeringManifest and the two report wrappers), so its type stays
     * Any.
     */
    var diversityPlugin: Any? = null
    /**
     * The JS object returned to the adapter by initDiversitySessionWrapper; it carries the two
     * session-report callbacks.
     */
    var jsDiversityPlugin: JSObject? = null

    // Player functions
    abstract fun getName(): String
    abstract fun getVersion(): String
    abstract fun getBitrate(): Int
    abstract fun getPosition(): Double
    abstract fun getDuration(): Double
    /**
     * Default volume for players that do not report one; subclasses may override it.
     */
    open fun getVolume(): Double {
        return 1.0
    }
    /**
     * Returned to JS unchanged through the getCapabilities function installed in attachPlayer.
     */
    abstract fun getCapabilities(): JSValue
    abstract fun checkPlayer(player: Any?, listener: Any?): Boolean
    abstract fun initSessionPlayerObjects()
    abstract fun releaseSessionPlayerObjects()

    // Diversity functions
    open fun initDiversitySession(options: DiversityOptions): Any? {
        // Returning null makes initDiversitySessionWrapper skip plugin configuration, but JS still
        // receives its callback object.
        return null
    }

    /**
     * Called from JS through the releaseDiversitySession property. The default does nothing and
     * leaves diversityPlugin set.
     */
    open fun releaseDiversitySession() {}

    //PlayerAdapter functions
    open fun attachPlayer(jsPlayerAdapter: JSObject, player: Any, listener: Any?): Boolean {
        // Stored before the functions are installed, so the adapter counts as attached even if
        // installing a function fails.
        this.jsPlayerAdapter = jsPlayerAdapter
        // Each entry looks up a method of this class by name and parameter types and wraps it as a
        // JS function bound to this instance. Renaming a listed method or changing its parameters
        // throws NoSuchMethodException, which is caught and printed, and the properties after the
        // failing one are never installed. initDiversitySession and setDiversityManifest point to
        // the wrapper methods that take a raw JSValue and convert it.
        try {
            this.jsPlayerAdapter!!.setProperty("getName", jsContext.createJSFunction(this, JavaMethod.create(String::class.java, PlayerAdapterHandler::class.java.getMethod("getName"))))
            this.jsPlayerAdapter!!.setProperty("getVersion", jsContext.createJSFunction(this, JavaMethod.create(String::class.java, PlayerAdapterHandler::class.java.getMethod("getVersion"))))
            this.jsPlayerAdapter!!.setProperty("getBitrate", jsContext.createJSFunction(this, JavaMethod.create(Int::class.java, PlayerAdapterHandler::class.java.getMethod("getBitrate"))))
            this.jsPlayerAdapter!!.setProperty("getPosition", jsContext.createJSFunction(this, JavaMethod.create(Double::class.java, PlayerAdapterHandler::class.java.getMethod("getPosition"))))
            this.jsPlayerAdapter!!.setProperty("getDuration", jsContext.createJSFunction(this, JavaMethod.create(Double::class.java, PlayerAdapterHandler::class.java.getMethod("getDuration"))))
            this.jsPlayerAdapter!!.setProperty("getVolume", jsContext.createJSFunction(this, JavaMethod.create(Double::class.java, PlayerAdapterHandler::class.java.getMethod("getVolume"))))
            this.jsPlayerAdapter!!.setProperty("getCapabilities", jsContext.createJSFunction(this, JavaMethod.create(JSValue::class.java, PlayerAdapterHandler::class.java.getMethod("getCapabilities"))))
            this.jsPlayerAdapter!!.setProperty("detachPlayer", jsContext.createJSFunction(this, JavaMethod.create(Void::class.java, PlayerAdapterHandler::class.java.getMethod("detachPlayer"))))
            this.jsPlayerAdapter!!.setProperty("initSessionPlayerObjects", jsContext.createJSFunction(this, JavaMethod.create(Void::class.java, PlayerAdapterHandler::class.java.getMethod("initSessionPlayerObjects"))))
            this.jsPlayerAdapter!!.setProperty("releaseSessionPlayerObjects", jsContext.createJSFunction(this, JavaMethod.create(Void::class.java, PlayerAdapterHandler::class.java.getMethod("releaseSessionPlayerObjects"))))
            this.jsPlayerAdapter!!.setProperty("initDiversitySession", jsContext.createJSFunction(this, JavaMethod.create(JSValue::class.java, PlayerAdapterHandler::class.java.getMethod("initDiversitySessionWrapper", JSValue::class.java))))
            this.jsPlayerAdapter!!.setProperty("setDiversityManifest", jsContext.createJSFunction(this, JavaMethod.create(Void::class.java, PlayerAdapterHandler::class.java.getMethod("setDiversityManifestWrapper", JSValue::class.java))))
            this.jsPlayerAdapter!!.setProperty("releaseDiversitySession", jsContext.createJSFunction(this, JavaMethod.create(Void::class.java, PlayerAdapterHandler::class.java.getMethod("releaseDiversitySession"))))
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }

        // The base version returns false whether or not installation succeeded.
        return false
    }

    /**
     * Only drops the reference; functions already installed on the JS object stay there. Queued
     * tasks that run after this see null and skip their call.
     */
    open fun detachPlayer() {
        this.jsPlayerAdapter = null
    }

    open fun attachPlayerOnSameThread(player: Any, listener: Any?) {}

    open fun detachPlayerOnSameThread() {}

    open fun attachPlayerFromSmartLibSingleton() {}

    open fun detachPlayerFromSmartLibSingleton() {}

    /**
     * Fire-and-forget: this returns as soon as the task is queued, and the JS notifyClose runs
     * later on the executor.
     */
    fun notifyClose() {
        executor.execute(Runnable { notifyJsClose(this) })
    }



    fun notifyLoading() {
        executor.execute(Runnable { notifyJsLoading(this) })
    }

    fun notifyPause() {
        executor.execute(Runnable { notifyJsPause(this) })
    }

    fun notifyResume() {
        executor.execute(Runnable { notifyJsResume(this) })
    }

    /**
     * The bitrate is converted to a JS number only when the task runs.
     */
    fun notifyLayerSwitch(bitrate: Int) {
        executor.execute(Runnable { notifyJsLayerSwitch(this, bitrate) })
    }

    fun notifyFirstImage() {
        executor.execute(Runnable { notifyJsFirstImage(this) })
    }

    fun notifyPrecacheEnded() {
        executor.execute(Runnable { notifyJsPrecacheEnded(this) })
    }

    /**
     * start and end are forwarded unchanged as JS numbers; their order is not checked.
     */
    fun notifySeek(start: Long, end: Long) {
        executor.execute(Runnable { notifyJsSeek(this, start, end) })
    }


    /**
     * Passes the status code and the nullable player error code to JS, in that order.
     */
    fun notifyPlayerError(zenmetorStatusCode: Int, playerErrorCode: String?) {
        executor.execute(Runnable { notifyJsPlayerError(this, zenmetorStatusCode, playerErrorCode) })
    }

    fun notifyStallStart() {
        executor.execute(Runnable { notifyJsStallStart(this) })
    }

    fun notifyStallEnd(isPlaying: Boolean) {
        executor.execute(Runnable { notifyJsStallEnd(this, isPlaying) })
    }

    fun notifyVolumeChanged(volume: Double) {
        executor.execute(Runnable { notifyJsVolumeChanged(this, volume) })
    }

    /**
     * Writes into the JS handler's sessionReport; nothing is written if the adapter has no handler
     * object when the task runs (see setJsPlayerErrorCode).
     */
    fun setPlayerErrorCode(playerErrorCode: String?) {
        executor.execute(Runnable { setJsPlayerErrorCode(this, playerErrorCode) })
    }


    fun setStatusCode(statusCode: Int) {
        executor.execute(Runnable { setJsStatusCode(this, statusCode) })
    }

    fun setCustomParameter(name: String?, value: String?) {
        executor.execute(Runnable { setJsCustomParameter(this, name, value) })
    }

    /**
     * The task reads handler.metricsManager.buffering on the executor and stores it in the atomic.
     * The method returns whatever the atomic holds once execute returns, which is false if nothing
     * was stored.
     */
    fun isBuffering(): Boolean {
        var result: AtomicBoolean? = AtomicBoolean(false)
        executor.execute(Runnable { result?.set(readJsBuffering(this)) })
        return result?.get()!!
    }

    /**
     * Same pattern as isBuffering, with 0 as the value when nothing has been stored.
     */
    fun getDeviceInitDate(): Long {
        val result: AtomicLong? = AtomicLong(0)
        executor.execute(Runnable { result?.set(readJsDeviceInitDate(this)) })
        return result?.get()!!
    }

    fun getManifestInitDate(): Long {
        val result: AtomicLong? = AtomicLong(0)
        executor.execute(Runnable { result?.set(readJsManifestInitDate(this)) })
        return result?.get()!!
    }

    /**
     * Same pattern, reading metricsManager.playing; the default is false.
     */
    fun isPlaying(): Boolean {
        val result: AtomicBoolean? = AtomicBoolean(false)
        executor.execute(Runnable { result?.set(readJsPlaying(this)) })
        return result?.get()!!
    }

    fun isStarted(): Boolean {
        val result: AtomicBoolean? = AtomicBoolean(false)
        executor.execute(Runnable { result?.set(readJsStarted(this)) })
        return result?.get()!!
    }

    // Diversity Plugin Initialisation
    fun initDiversityPlugin(name: String, player: Any?): Any? {
        try {
            val`object`: Any = Class.forName(name).constructors!![0].newInstance(CoreEngine.getInstance().context,player)
            LoggerManager.getInstance().printDebugLogs(TAG, "$name plugin loaded")
            return `object`
        } catch (e: Exception) {
            e.printStackTrace()
            LoggerManager.getInstance().printDebugLogs(TAG, "$name plugin not loaded (${e.cause})")
        }
        return null
    }

    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun initDiversitySessionWrapper(jsDiversityOptions: JSValue): JSValue? {
        // The raw JS options are converted once; the plugin receives their Java form from toJava
        // through setConfiguration.
        val diversityOptions: DiversityOptions = DiversityOptions.fromJS(jsDiversityOptions)
        this.diversityPlugin = this.initDiversitySession(diversityOptions)
        // Configuration comes before init. Both are looked up by name, so the plugin class must
        // declare public setConfiguration(Object) and init() methods.
        if (this.diversityPlugin != null) {
            diversityPlugin!!.javaClass.getMethod("setConfiguration",java.lang.Object::class.java)
                .invoke(diversityPlugin,diversityOptions.toJava())
            diversityPlugin!!.javaClass.getMethod("init")
                .invoke(diversityPlugin)
        }
        // The callback object is created even when there is no plugin; its callbacks then do
        // nothing because they check diversityPlugin.
        this.jsDiversityPlugin = jsContext.createJSObject()
        if (jsDiversityPlugin != null){
            // The parameter types passed to getMethod must match the Kotlin signature exactly (two
            // JSValue arguments), or the lookup throws out of this method.
            this.jsDiversityPlugin!!.setProperty("onKeepaliveSessionReportUpdateRequested", jsContext.createJSFunction(this,
                    JavaMethod.create(Void::class.java, PlayerAdapterHandler::class.java.getMethod("onKeepaliveSessionReportUpdateRequested", *arrayOf<Class<*>>(JSValue::class.java,JSValue::class.java)))))
            this.jsDiversityPlugin!!.setProperty("onEndSessionReportUpdateRequested", jsContext.createJSFunction(this,
                    JavaMethod.create(Void::class.java, PlayerAdapterHandler::class.java.getMethod("onEndSessionReportUpdateRequested", *arrayOf<Class<*>>(JSValue::class.java,JSValue::class.java)))))
        }

        return this.jsDiversityPlugin
    }

    /**
     * Asks the plugin for a HashMap through onKeepaliveSessionReportUpdateRequestedWrapper and
     * stores it, converted to JS, as sessionReport.diversity. Any reflection or cast failure is
     * printed and leaves the report unchanged.
     */
    fun onKeepaliveSessionReportUpdateRequested(sessionReport: JSValue, arg2: JSValue) {
        if (this.diversityPlugin != null) {
            try {
                val diversityData: HashMap<String, Any> = diversityPlugin!!.javaClass.getMethod("onKeepaliveSessionReportUpdateRequestedWrapper").invoke(diversityPlugin) as HashMap<String, Any>
                sessionReport.cast(JSObject::class.java).setProperty("diversity", QuickJSUtils.toJS(jsContext, diversityData))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Works like the keepalive callback but takes its data from
     * onEndSessionReportUpdateRequestedWrapper. It logs on every call, whether or not a plugin
     * exists.
     */
    fun onEndSessionReportUpdateRequested(sessionReport: JSValue, arg2: JSValue) {
        LoggerManager.getInstance().printErrorLogs(TAG, "onEndSessionReportUpdateRequested")
        if (this.diversityPlugin != null) {
            try {
                val diversityData: HashMap<String, Any> =  diversityPlugin!!.javaClass.getMethod("onEndSessionReportUpdateRequestedWrapper").invoke(diversityPlugin) as HashMap<String, Any>
                sessionReport.cast(JSObject::class.java).setProperty("diversity", QuickJSUtils.toJS(jsContext, diversityData))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun setDiversityManifestWrapper(jsDiversityManifest: JSValue) {
        // Without a plugin the manifest is not converted at all. With one, the converted manifest
        // goes to the plugin's setSteeringManifest(Object).
        if (this.diversityPlugin != null) {
            val diversityManifest: DiversityManifest = DiversityManifest.fromJS(jsDiversityManifest)
            diversityPlugin!!.javaClass.getMethod("setSteeringManifest",java.lang.Object::class.java)
                .invoke(diversityPlugin,diversityManifest.toJava())
        }
    }


    // JS wrapper functions
    private fun notifyJsLayerSwitch(handler: PlayerAdapterHandler, bitrate: Int) {
        // These wrappers run on the executor thread and are always passed this as the handler.
        // Each one fetches the named function from the adapter and invokes it with the adapter as
        // the JS this value.
        if (handler.jsPlayerAdapter != null) {
            handler.jsPlayerAdapter!!.getProperty("notifyLayerSwitch").cast(JSFunction::class.java).invoke(handler.jsPlayerAdapter!!, arrayOf<JSValue>(handler.jsContext!!.createJSNumber(bitrate)))
        }
    }

    private fun notifyJsLoading(handler: PlayerAdapterHandler) {
        if (handler.jsPlayerAdapter != null) {
            handler.jsPlayerAdapter!!.getProperty("notifyLoading").cast(JSFunction::class.java).invoke(handler.jsPlayerAdapter!!, arrayOf<JSValue>())
        }
        // Runs QuickJSUtils.executePendingJobs after the loading notification, even when no
        // adapter is attached; only the loading and close wrappers do this.
        QuickJSUtils.executePendingJobs(handler.jsContext)
    }


    private fun notifyJsPause(handler: PlayerAdapterHandler) {
        if (handler.jsPlayerAdapter != null) {
            handler.jsPlayerAdapter!!.getProperty("notifyPause").cast(JSFunction::class.java).invoke(handler.jsPlayerAdapter!!, arrayOf<JSValue>())
        }
    }

    private fun notifyJsResume(handler: PlayerAdapterHandler) {
        if (handler.jsPlayerAdapter != null) {
            handler.jsPlayerAdapter!!.getProperty("notifyResume").cast(JSFunction::class.java).invoke(handler.jsPlayerAdapter!!, arrayOf<JSValue>())
        }
    }

    private fun notifyJsClose(handler: PlayerAdapterHandler) {
        if (handler.jsPlayerAdapter != null) {
            handler.jsPlayerAdapter!!.getProperty("notifyClose").cast(JSFunction::class.java).invoke(handler.jsPlayerAdapter!!, arrayOf<JSValue>())
        }
        // Same follow-up as in notifyJsLoading, run after the close notification.
        QuickJSUtils.executePendingJobs(handler.jsContext)
    }

    private fun notifyJsFirstImage(handler: PlayerAdapterHandler) {
        if (handler.jsPlayerAdapter != null) {
            handler.jsPlayerAdapter!!.getProperty("notifyFirstImage").cast(JSFunction::class.java).invoke(handler.jsPlayerAdapter!!, arrayOf<JSValue>())
        }
    }

    private fun notifyJsPrecacheEnded(handler: PlayerAdapterHandler) {
        if (handler.jsPlayerAdapter != null) {
            handler.jsPlayerAdapter!!.getProperty("notifyPrecacheEnded").cast(JSFunction::class.java).invoke(handler.jsPlayerAdapter!!, arrayOf<JSValue>())
        }
    }


    private fun notifyJsSeek(handler: PlayerAdapterHandler, start: Long, end: Long) {
        if (handler.jsPlayerAdapter != null) {
            // Both timestamps are sent as JS numbers, start first.
            handler.jsPlayerAdapter!!.getProperty("notifySeek").cast(JSFunction::class.java).invoke(handler.jsPlayerAdapter!!, arrayOf<JSValue>(handler.jsContext!!.createJSNumber(start),handler.jsContext!!.createJSNumber(end)))
        }
    }

    private fun notifyJsPlayerError(handler: PlayerAdapterHandler, zenmetorStatusCode: Int, playerErrorCode: String?) {
        if (handler.jsPlayerAdapter != null) {
            handler.jsPlayerAdapter!!.getProperty("notifyPlayerError").cast(JSFunction::class.java).invoke(handler.jsPlayerAdapter!!, arrayOf(handler.jsContext!!.createJSNumber(zenmetorStatusCode),handler.jsContext!!.createJSString(playerErrorCode)))
        }
    }

    private fun notifyJsStallStart(handler: PlayerAdapterHandler) {
        if (handler.jsPlayerAdapter != null) {
            handler.jsPlayerAdapter!!.getProperty("notifyStallStart").cast(JSFunction::class.java).invoke(handler.jsPlayerAdapter!!, arrayOf<JSValue>())
        }
    }

    private fun notifyJsStallEnd(handler: PlayerAdapterHandler, isPlaying: Boolean) {
        if (handler.jsPlayerAdapter != null) {
            // The playing flag is sent as a JS boolean.
            handler.jsPlayerAdapter!!.getProperty("notifyStallEnd").cast(JSFunction::class.java).invoke(handler.jsPlayerAdapter!!, arrayOf(handler.jsContext!!.createJSBoolean(isPlaying)))
        }
    }

    private fun notifyJsVolumeChanged(handler: PlayerAdapterHandler, volume: Double) {
        if (handler.jsPlayerAdapter != null) {
            handler.jsPlayerAdapter!!.getProperty("notifyVolumeChanged").cast(JSFunction::class.java).invoke(handler.jsPlayerAdapter!!, arrayOf(handler.jsContext!!.createJSNumber(volume)))
        }
    }

    private fun setJsPlayerErrorCode(handler: PlayerAdapterHandler, playerErrorCode: String?) {
        // The session is the adapter's "handler" property. sessionReport is updated only when that
        // property is a JSObject; otherwise a warning is logged and the code is dropped.
        val session: JSValue? = if (handler.jsPlayerAdapter != null) (handler.jsPlayerAdapter!!.getProperty("handler")) else null
        if (session is JSObject) {
            session.cast(JSObject::class.java).getProperty("sessionReport").cast(JSObject::class.java).setProperty("playerErrorCode", handler.jsContext!!.createJSString(playerErrorCode))
        } else {
            LoggerManager.getInstance().printWarnLogs(TAG, "Session is undefined, player error code not set")
        }
    }

    private fun setJsStatusCode(handler: PlayerAdapterHandler, statusCode: Int) {
        // Same lookup as setJsPlayerErrorCode, but writes statusCode as a number.
        val session: JSValue? = if (handler.jsPlayerAdapter != null) handler.jsPlayerAdapter!!.getProperty("handler") else null
        if (session is JSObject) {
            session.cast(JSObject::class.java).getProperty("sessionReport").cast(JSObject::class.java).setProperty("statusCode", handler.jsContext!!.createJSNumber(statusCode))
        } else {
            LoggerManager.getInstance().printWarnLogs(TAG, "Session is undefined, status code not set")
        }
    }

    private fun setJsCustomParameter(handler: PlayerAdapterHandler, key: String?, value: String?) {
        if (handler.jsPlayerAdapter != null) {
            // Unlike the session setters, this calls the adapter's own setCustomParameter
            // function, passing key and value as JS strings.
            handler.jsPlayerAdapter!!.getProperty("setCustomParameter").cast(JSFunction::class.java).invoke(handler.jsPlayerAdapter!!, arrayOf(handler.jsContext!!.createJSString(key), handler.jsContext!!.createJSString(value)))
        }
    }

    // DASH Events
    fun onDashEvent(data: String?) {
        // The DASH event data is sent to the JS ad session on the executor.
        executor.execute(Runnable { notifyJsDashEvent(this, data) })
    }

    private fun notifyJsDashEvent(handler: PlayerAdapterHandler, data: String?) {
        if (handler.jsPlayerAdapter != null) {
            // Expects handler to be an object. When handler.adSession is undefined, the event is
            // dropped.
            val adSession = handler.jsPlayerAdapter!!.getProperty("handler").cast(JSObject::class.java).getProperty("adSession")
            if (adSession !is JSUndefined) {
                // onDashEvent is invoked with adSession as its this value, so it acts on that
                // session.
                adSession.cast(JSObject::class.java).getProperty("onDashEvent").cast(JSFunction::class.java).invoke(adSession, arrayOf(handler.jsContext!!.createJSString(data)))
            }

        }
    }


    // JS getters
    private fun readJsBuffering(handler: PlayerAdapterHandler): Boolean {
        if (handler.jsPlayerAdapter != null) {
            // Walks adapter.handler.metricsManager.buffering and reads it as a Boolean; with no
            // adapter the result is false.
            return handler.jsPlayerAdapter!!.getProperty("handler").cast(JSObject::class.java).getProperty("metricsManager").cast(JSObject::class.java).getProperty("buffering").cast(JSBoolean::class.java).getBoolean()
        }
        return false
    }

    private fun readJsDeviceInitDate(handler: PlayerAdapterHandler): Long {
        if (handler.jsPlayerAdapter != null) {
            // Reads handler.deviceInitDate through getLong; the result is 0 without an adapter.
            return handler.jsPlayerAdapter!!.getProperty("handler").cast(JSObject::class.java).getProperty("deviceInitDate").cast(JSNumber::class.java).getLong()
        }
        return 0
    }

    private fun readJsManifestInitDate(handler: PlayerAdapterHandler): Long {
        if (handler.jsPlayerAdapter != null) {
            // Reads handler.manifestInitDate the same way; the result is 0 without an adapter.
            return handler.jsPlayerAdapter!!.getProperty("handler").cast(JSObject::class.java).getProperty("manifestInitDate").cast(JSNumber::class.java).getLong()
        }
        return 0
    }

    private fun readJsPlaying(handler: PlayerAdapterHandler): Boolean {
        if (handler.jsPlayerAdapter != null) {
            // Reads metricsManager.playing; the result is false without an adapter.
            return handler.jsPlayerAdapter!!.getProperty("handler").cast(JSObject::class.java).getProperty("metricsManager").cast(JSObject::class.java).getProperty("playing").cast(JSBoolean::class.java).getBoolean()
        }
        return false
    }

    private fun readJsStarted(handler: PlayerAdapterHandler): Boolean {
        if (handler.jsPlayerAdapter != null) {
            // Reads metricsManager.started; the result is false without an adapter.
            return handler.jsPlayerAdapter!!.getProperty("handler").cast(JSObject::class.java).getProperty("metricsManager").cast(JSObject::class.java).getProperty("started").cast(JSBoolean::class.java).getBoolean()
        }
        return false
    }


    companion object {
        /**
         * Log tag used by every LoggerManager call in this class.
         */
        private const val TAG = "BpkPlayerAdapterHandler"
    }
}
