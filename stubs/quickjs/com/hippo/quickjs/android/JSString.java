/* Stand-in for quickjs-android's JSString (see QuickJS). */
package com.hippo.quickjs.android;

public class JSString extends JSValue {
    JSString(JSContext context, String value) {
        super(context, value);
    }

    public String getString() {
        return (String) value;
    }
}
