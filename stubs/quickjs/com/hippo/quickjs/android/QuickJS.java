/*
 * Stand-in for quickjs-android (com.hippo.quickjs:quickjs-android, a JNI binding of the QuickJS
 * engine that no registry serves): only what tv.zenmetor.motorjs calls, run on Mozilla Rhino
 * (org.mozilla:rhino) as an interpreter. A QuickJS hands out runtimes.
 */
package com.hippo.quickjs.android;

import org.mozilla.javascript.ContextFactory;

public class QuickJS {
    private final ContextFactory factory = new ContextFactory();

    private QuickJS() {
    }

    public JSRuntime createJSRuntime() {
        return new JSRuntime(factory);
    }

    public static class Builder {
        public QuickJS build() {
            return new QuickJS();
        }
    }
}
