/*
 * Stand-in for quickjs-android's JSFunction (see QuickJS): calls a Rhino function with the given
 * `this` (the global object when null), the arguments given one by one or as an array.
 */
package com.hippo.quickjs.android

import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.Scriptable

class JSFunction internal constructor(context: JSContext, value: Scriptable) : JSObject(context, value) {
    fun invoke(thisObj: JSValue?, vararg args: JSValue): JSValue = call(thisObj, args)

    @JvmName("invokeWith")
    fun invoke(thisObj: JSValue?, args: Array<JSValue>): JSValue = call(thisObj, args)

    private fun call(thisObj: JSValue?, args: Array<out JSValue>): JSValue {
        val cx = context.enter()
        try {
            val self = thisObj?.value as? Scriptable ?: context.scope
            val result = (value as Function).call(cx, context.scope, self, Array(args.size) { args[it].value })
            return context.wrap(result)
        } finally {
            Context.exit()
        }
    }
}
