/*
 * Stand-in for quickjs-android's JSArray (see QuickJS): a Rhino array read and written by index.
 */
package com.hippo.quickjs.android;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Wraps a Rhino array, not a QuickJS one, and enters its context around each indexed access.
 */
public class JSArray extends JSObject {
    JSArray(JSContext context, Scriptable value) {
        super(context, value);
    }

    public int getLength() {
        return (int) ((NativeArray) value).getLength();
    }

    public JSValue getProperty(int index) {
        context.enter();
        try {
            return context.wrap(ScriptableObject.getProperty((Scriptable) value, index));
        } finally {
            Context.exit();
        }
    }

    public void setProperty(int index, JSValue property) {
        context.enter();
        try {
            ScriptableObject.putProperty((Scriptable) value, index, property.value);
        } finally {
            Context.exit();
        }
    }
}
