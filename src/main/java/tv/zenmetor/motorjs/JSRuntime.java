/*
 * Wraps an engine runtime created through QuickJS.createJSRuntime. Each createJSContext call wraps
 * a new engine context, and setMaxStackSize and close go straight to the engine runtime.
 */
package tv.zenmetor.motorjs;

/**
 * One engine runtime; its contexts are closed before it.
 */
public class JSRuntime {
    private final com.hippo.quickjs.android.JSRuntime runtime;

    JSRuntime(com.hippo.quickjs.android.JSRuntime runtime) {
        this.runtime = runtime;
    }

    public void setMaxStackSize(int stackSize) {
        runtime.setMaxStackSize(stackSize);
    }

    public JSContext createJSContext() {
        return new JSContext(runtime.createJSContext());
    }

    public void close() {
        runtime.close();
    }
}
