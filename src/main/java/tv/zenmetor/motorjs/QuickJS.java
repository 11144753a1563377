/*
 * Holds the engine object made by Builder, the only way to construct one because the constructor
 * is private. Each createJSRuntime call wraps a new engine runtime.
 */
package tv.zenmetor.motorjs;

/**
 * Entry to the JavaScript engine: a built QuickJS makes runtimes.
 */
public class QuickJS {
    private final com.hippo.quickjs.android.QuickJS quickJS;

    private QuickJS(com.hippo.quickjs.android.QuickJS quickJS) {
        this.quickJS = quickJS;
    }

    public JSRuntime createJSRuntime() {
        return new JSRuntime(quickJS.createJSRuntime());
    }

    public static class Builder {
        public QuickJS build() {
            return new QuickJS(new com.hippo.quickjs.android.QuickJS.Builder().build());
        }
    }
}
