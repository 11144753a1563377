/* Stand-in for quickjs-android's JSBoolean (see QuickJS). */
package com.hippo.quickjs.android;

public class JSBoolean extends JSValue {
    JSBoolean(JSContext context, Object value) {
        super(context, value);
    }

    public boolean getBoolean() {
        return (Boolean) value;
    }
}
