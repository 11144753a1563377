package tv.zenmetor.smartlib.engine.executor

import com.hippo.quickjs.android.JSObject

/**
 * Receives a script object on the core executor's thread.
 */
fun interface CoreJSCallback {
    fun run(jsObject: JSObject)
}
