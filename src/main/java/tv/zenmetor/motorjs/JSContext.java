package tv.zenmetor.motorjs;

import com.hippo.quickjs.android.JSArray;
import com.hippo.quickjs.android.JSBoolean;
import com.hippo.quickjs.android.JSFunction;
import com.hippo.quickjs.android.JSNull;
import com.hippo.quickjs.android.JSNumber;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSString;
import com.hippo.quickjs.android.JSUndefined;
import com.hippo.quickjs.android.JSValue;
import com.hippo.quickjs.android.JavaMethod;

/**
 * The context scripts run in and their values are made in. Use it from one thread at a time.
 */
public class JSContext {
    final com.hippo.quickjs.android.JSContext context;

    JSContext(com.hippo.quickjs.android.JSContext context) {
        this.context = context;
    }

    /**
     * fileName names the script in error traces. Returns the value of the script's last
     * statement.
     */
    public JSValue evaluate(String script, String fileName) {
        return context.evaluate(script, fileName);
    }

    public JSObject getGlobalObject() {
        return context.getGlobalObject();
    }

    public JSObject createJSObject() {
        return context.createJSObject();
    }

    public JSArray createJSArray() {
        return context.createJSArray();
    }

    public JSFunction createJSFunction(Object instance, JavaMethod method) {
        return context.createJSFunction(instance, method);
    }

    public JSString createJSString(String value) {
        return context.createJSString(value);
    }

    public JSNumber createJSNumber(int value) {
        return context.createJSNumber(value);
    }

    /**
     * JavaScript numbers are doubles: values beyond 2^53 lose precision.
     */
    public JSNumber createJSNumber(long value) {
        return context.createJSNumber((double) value);
    }

    public JSNumber createJSNumber(double value) {
        return context.createJSNumber(value);
    }

    public JSBoolean createJSBoolean(boolean value) {
        return context.createJSBoolean(value);
    }

    public JSNull createJSNull() {
        return context.createJSNull();
    }

    public JSUndefined createJSUndefined() {
        return context.createJSUndefined();
    }

    public void close() {
        context.close();
    }
}
