/* Stand-in for quickjs-android's JSNull (see QuickJS). */
package com.hippo.quickjs.android;

public class JSNull extends JSValue {
    JSNull(JSContext context) {
        super(context, null);
    }
}
