/*
 * Stand-in for quickjs-android's JSRuntime (see QuickJS): makes the contexts. Rhino's interpreter
 * runs on the calling thread's Java stack, so that stack bounds the script's recursion and the
 * QuickJS stack size is not applied; Rhino's objects are freed by the garbage collector.
 */
package com.hippo.quickjs.android;

import org.mozilla.javascript.ContextFactory;

public class JSRuntime {
    private final ContextFactory factory;

    JSRuntime(ContextFactory factory) {
        this.factory = factory;
    }

    public void setMaxStackSize(int stackSize) {
    }

    public JSContext createJSContext() {
        return new JSContext(factory);
    }

    public void close() {
    }
}
