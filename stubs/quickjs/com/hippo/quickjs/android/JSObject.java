/*
 * Stand-in for quickjs-android's JSObject (see QuickJS): a Rhino object; a property it lacks reads
 * as undefined.
 */
package com.hippo.quickjs.android;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Backed by a Rhino object, not a QuickJS one; each property access enters the context.
 */
public class JSObject extends JSValue {
    JSObject(JSContext context, Scriptable value) {
        super(context, value);
    }

    public JSValue getProperty(String name) {
        context.enter();
        try {
            return context.wrap(ScriptableObject.getProperty((Scriptable) value, name));
        } finally {
            Context.exit();
        }
    }

    public void setProperty(String name, JSValue property) {
        context.enter();
        try {
            ScriptableObject.putProperty((Scriptable) value, name, property.value);
        } finally {
            Context.exit();
        }
    }
}
