/*
 * Routes tagged log messages either to a JavaScript-side logger or to a local LoggerHandler, after
 * filtering them against a stored output level. The per-severity print methods check
 * currentLogLevel and then call printLogs. printLogs uses the engine's "LoggerManager" JS
 * singleton once CoreEngine is initialized, and otherwise hands the message to loggerHandler.
 * setLogLevel updates both the Kotlin-side threshold and the JS logger.
 */
package tv.zenmetor.smartlib.engine.manager

import tv.zenmetor.motorjs.JSContext
import com.hippo.quickjs.android.JSFunction
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue
import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.system.LoggerHandler

class LoggerManager
{
    var redirectListener: LogRedirectListener? = null
        private set

    val loggerHandler: LoggerHandler = LoggerHandler(this)

    // Defaults to verbose, so every severity is printed until setLogLevel lowers it.
    private var currentLogLevel: Int = LOG_LEVEL_OUTPUT_VERBOSE

    val logLevel: Int
        get() = currentLogLevel

    interface LogRedirectListener
    {
        fun onLog(log: String)
    }

    fun printVerboseLogs(tag: String, logs: String)
    {
        // Verbose and debug need the VERBOSE threshold (1), so they are dropped at BASIC (0) or
        // NONE (-1).
        if (currentLogLevel < 1) return
        printLogs(0, tag, logs)
    }

    fun printDebugLogs(tag: String, logs: String)
    {
        if (currentLogLevel < 1) return
        printLogs(1, tag, logs)
    }

    fun printInfoLogs(tag: String, logs: String)
    {
        // Info, warn and error pass at BASIC or VERBOSE and are dropped only at NONE; at level 0
        // an error prints but a debug line does not.
        if (currentLogLevel <= -1) return
        printLogs(2, tag, logs)
    }

    fun printWarnLogs(tag: String, logs: String)
    {
        if (currentLogLevel <= -1) return
        printLogs(3, tag, logs)
    }

    fun printErrorLogs(tag: String, logs: String)
    {
        if (currentLogLevel <= -1) return
        printLogs(4, tag, logs)
    }

    // Levels: 0 verbose, 1 debug, 2 info, 3 warn, 4 error
    fun printLogs(level: Int, tag: String, logs: String)
    {
        val companion = CoreEngine.Companion
        // Until the engine reports initialized, messages skip the JS path and go to loggerHandler
        // with a null fourth argument.
        if (companion.instance.isInitialized)
        {
            val jsContext = companion.instance.jsContext
            companion.instance.getSingleton("LoggerManager") {
                printJsLogs(jsContext, level, tag, logs, it!!)
            }
            return
        }
        loggerHandler.log(level, tag, logs, null)
    }

    fun setLogLevel(logLevelOutput: Int)
    {
        currentLogLevel = logLevelOutput
        CoreEngine.instance.getSingleton("LoggerManager") { setJsLogLevel(logLevelOutput, it!!) }
    }

    fun setLogRedirectListener(listener: LogRedirectListener?)
    {
        redirectListener = listener
    }

    companion object
    {
        const val LOG_LEVEL_OUTPUT_NONE = -1
        const val LOG_LEVEL_OUTPUT_BASIC = 0
        const val LOG_LEVEL_OUTPUT_VERBOSE = 1

        @JvmStatic
        var instance: LoggerManager = LoggerManager()
            // The synchronized getter is emitted as sharedInstance for Java callers, and
            // getInstance returns the same object.
            @Synchronized @JvmName("sharedInstance") get
        @JvmStatic fun getInstance() = instance

        private fun printJsLogs(context: JSContext, level: Int, tag: String, logs: String, jsObject: JSObject)
        {
            // Arguments are passed in this order: numeric level, tag, message, then undefined in
            // the fourth slot.
            jsObject.getProperty("printLogs").cast(JSFunction::class.java)
                    .invoke(jsObject, arrayOf<JSValue>(context.createJSNumber(level), context.createJSString(tag), context.createJSString(logs), context.createJSUndefined()))
        }

        private fun setJsLogLevel(logLevelOutput: Int, jsObject: JSObject)
        {
            jsObject.getProperty("setLogLevel").cast(JSFunction::class.java)
                    .invoke(jsObject, arrayOf<JSValue>(CoreEngine.instance.jsContext.createJSNumber(logLevelOutput)))
        }
    }
}
