/*
 * Stand-in for quickjs-android's JSContext (see QuickJS), over one Rhino Context run as an
 * interpreter at the ES6 language level: it holds the global scope and the queue of promise jobs.
 * The Context is entered on whichever thread calls, one thread at a time, as QuickJS asks of its
 * contexts. Rhino's values are wrapped in the JSValue kinds their JavaScript types name.
 */
package com.hippo.quickjs.android;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class JSContext {
    private final ContextFactory factory;
    private final Context rhino;
    final ScriptableObject scope;

    JSContext(ContextFactory factory) {
        this.factory = factory;
        rhino = factory.enterContext();
        try {
            rhino.setOptimizationLevel(-1);
            rhino.setLanguageVersion(Context.VERSION_ES6);
            scope = rhino.initSafeStandardObjects();
        } finally {
            Context.exit();
        }
    }

    /** Each call is paired with Context.exit(). */
    Context enter() {
        return factory.enterContext(rhino);
    }

    JSValue wrap(Object value) {
        if (value == null) {
            return new JSNull(this);
        } else if (Undefined.isUndefined(value) || value == Scriptable.NOT_FOUND) {
            return new JSUndefined(this);
        } else if (value instanceof Boolean) {
            return new JSBoolean(this, value);
        } else if (value instanceof Number) {
            return new JSNumber(this, value);
        } else if (value instanceof CharSequence) {
            return new JSString(this, value.toString());
        } else if (value instanceof Function) {
            return new JSFunction(this, (Scriptable) value);
        } else if (value instanceof NativeArray) {
            return new JSArray(this, (Scriptable) value);
        } else if (value instanceof Scriptable) {
            return new JSObject(this, (Scriptable) value);
        }
        return new JSValue(this, value);
    }

    public JSValue evaluate(String script, String fileName) {
        Context cx = enter();
        try {
            return wrap(cx.evaluateString(scope, script, fileName, 1, null));
        } finally {
            Context.exit();
        }
    }

    public JSObject getGlobalObject() {
        return new JSObject(this, scope);
    }

    public JSObject createJSObject() {
        Context cx = enter();
        try {
            return new JSObject(this, cx.newObject(scope));
        } finally {
            Context.exit();
        }
    }

    public JSArray createJSArray() {
        Context cx = enter();
        try {
            return new JSArray(this, cx.newArray(scope, 0));
        } finally {
            Context.exit();
        }
    }

    /** The function calls method on instance, whatever `this` the script calls it with. */
    public JSFunction createJSFunction(final Object instance, final JavaMethod method) {
        BaseFunction function = new BaseFunction(scope, ScriptableObject.getFunctionPrototype(scope)) {
            @Override
            public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
                return method.call(JSContext.this, instance, args);
            }
        };
        return new JSFunction(this, function);
    }

    /** A null string becomes JavaScript null. */
    public JSString createJSString(String value) {
        return new JSString(this, value);
    }

    public JSNumber createJSNumber(int value) {
        return new JSNumber(this, value);
    }

    public JSNumber createJSNumber(double value) {
        return new JSNumber(this, value);
    }

    public JSBoolean createJSBoolean(boolean value) {
        return new JSBoolean(this, value);
    }

    public JSNull createJSNull() {
        return new JSNull(this);
    }

    public JSUndefined createJSUndefined() {
        return new JSUndefined(this);
    }

    /** Runs the queued promise jobs, and the jobs they queue, until none is left. */
    public void executePendingJobs() {
        Context cx = enter();
        try {
            cx.processMicrotasks();
        } finally {
            Context.exit();
        }
    }

    public void close() {
    }
}
