/* Stand-in for quickjs-android's JSNumber (see QuickJS): a JavaScript number read as int, long or double. */
package com.hippo.quickjs.android;

public class JSNumber extends JSValue {
    JSNumber(JSContext context, Object value) {
        super(context, value);
    }

    public int getInt() {
        return ((Number) value).intValue();
    }

    public long getLong() {
        return ((Number) value).longValue();
    }

    public double getDouble() {
        return ((Number) value).doubleValue();
    }
}
