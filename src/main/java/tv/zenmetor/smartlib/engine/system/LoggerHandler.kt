/*
 * Receives log calls from JS with a numeric level, a tag and a message. If LoggerManager has a
 * redirect listener, it builds one logcat-style line and passes it there instead of Android's Log.
 * Otherwise it writes to Log at the matching priority.
 */
package tv.zenmetor.smartlib.engine.system

import android.os.Process
import android.util.Log
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue
import com.hippo.quickjs.android.JavaMethod
import tv.zenmetor.motorjs.JSContext
import tv.zenmetor.smartlib.engine.manager.LoggerManager
import java.text.SimpleDateFormat
import java.util.Date

@Suppress("UNUSED")
class LoggerHandler(private val loggerManager: LoggerManager) {

    fun createJSObject(context: JSContext): JSObject {
        val jsObject = context.createJSObject()

        try {
            // The JS signature is (int level, string tag, string message, value id), matched by
            // reflection against log below.
            jsObject.setProperty("log", context.createJSFunction(this, JavaMethod.create(
                Void::class.java,
                LoggerHandler::class.java.getMethod(
                    "log",
                    Int::class.javaPrimitiveType, String::class.java, String::class.java, JSValue::class.java
                )
            )))
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }

        return jsObject
    }

    fun log(level: Int, tag: String, logs: String, id: JSValue?) {
        if (loggerManager.redirectListener != null) {
            // The line reads timestamp, pid-threadId, level letter, then "tag: message"; level 1
            // with tag T and message m ends in "D/T: m". A level outside 0–4 gets no letter at
            // all.
            var consoleLogString = SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(Date()) + " " + Process.myPid() + "-" + Thread.currentThread().id + " "
            if (level == 0) {
                consoleLogString += "V/"
            } else if (level == 1) {
                consoleLogString += "D/"
            } else if (level == 2) {
                consoleLogString += "I/"
            } else if (level == 3) {
                consoleLogString += "W/"
            } else if (level == 4) {
                consoleLogString += "E/"
            }
            consoleLogString += "$tag: $logs"

            loggerManager.redirectListener?.onLog(consoleLogString)
            // Redirected lines never also reach Android's Log.
            return
        }

        // Levels 0–4 map to verbose through error; any other level is dropped silently in this
        // path.
        if (level == 0) {
            Log.v(tag, logs)
        } else if (level == 1) {
            Log.d(tag, logs)
        } else if (level == 2) {
            Log.i(tag, logs)
        } else if (level == 3) {
            Log.w(tag, logs)
        } else if (level == 4) {
            Log.e(tag, logs)
        }
    }
}
