/* Stand-in for quickjs-android's JSUndefined (see QuickJS). */
package com.hippo.quickjs.android;

import org.mozilla.javascript.Undefined;

public class JSUndefined extends JSValue {
    JSUndefined(JSContext context) {
        super(context, Undefined.instance);
    }
}
