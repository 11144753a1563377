/*
 * Stand-in for quickjs-android's JSValue (see QuickJS): a Rhino value of the context that made
 * it. cast throws ClassCastException when the value is of another kind.
 */
package com.hippo.quickjs.android;

public class JSValue {
    final JSContext context;
    final Object value;

    JSValue(JSContext context, Object value) {
        this.context = context;
        this.value = value;
    }

    public final <T extends JSValue> T cast(Class<T> clazz) {
        return clazz.cast(this);
    }
}
