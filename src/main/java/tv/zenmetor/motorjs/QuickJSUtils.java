package tv.zenmetor.motorjs;

import com.hippo.quickjs.android.JSArray;
import com.hippo.quickjs.android.JSBoolean;
import com.hippo.quickjs.android.JSFunction;
import com.hippo.quickjs.android.JSNumber;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSString;
import com.hippo.quickjs.android.JSValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Conversions between Java and script values, and script helpers.
 */
public final class QuickJSUtils {
    private QuickJSUtils() {
    }

    /**
     * A new object made by the script's constructor at the given path, for example
     * "smartlib.PlayerAdapter", called without arguments.
     */
    public static JSObject create(JSContext context, String constructorPath) {
        return context.evaluate("new " + constructorPath + "()", "create.js").cast(JSObject.class);
    }

    /**
     * Argument lists for JSFunction.invoke; each value must already be a JSValue.
     */
    public static JSValue[] toJSValueArray(Object[] values) {
        JSValue[] jsValues = new JSValue[values.length];
        for (int i = 0; i < values.length; i++) {
            jsValues[i] = (JSValue) values[i];
        }
        return jsValues;
    }

    /**
     * The object's own enumerable properties, in the script's order. Strings, booleans, null and
     * undefined (both null) convert as they are, whole numbers to Long and others to Double,
     * arrays to List, objects to Map; functions stay JSFunction.
     */
    public static Map<String, Object> toMap(JSContext context, JSObject object) {
        JSFunction keys = context.getGlobalObject().getProperty("Object").cast(JSObject.class)
                .getProperty("keys").cast(JSFunction.class);
        JSArray names = keys.invoke(null, object).cast(JSArray.class);
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < names.getLength(); i++) {
            String name = names.getProperty(i).cast(JSString.class).getString();
            map.put(name, toJava(context, object.getProperty(name)));
        }
        return map;
    }

    private static Object toJava(JSContext context, JSValue value) {
        if (value instanceof JSString) {
            return ((JSString) value).getString();
        } else if (value instanceof JSBoolean) {
            return ((JSBoolean) value).getBoolean();
        } else if (value instanceof JSNumber) {
            double number = ((JSNumber) value).getDouble();
            return number == Math.rint(number) && Math.abs(number) <= Long.MAX_VALUE ? (Object) (long) number : (Object) number;
        } else if (value instanceof JSArray) {
            JSArray array = (JSArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.getLength(); i++) {
                list.add(toJava(context, array.getProperty(i)));
            }
            return list;
        } else if (value instanceof JSFunction) {
            return value;
        } else if (value instanceof JSObject) {
            return toMap(context, (JSObject) value);
        }
        return null;
    }

    /**
     * The script value for a Java one: null, strings, booleans and numbers as they are, maps as
     * objects and collections as arrays (their entries converted the same way), JSValues
     * unchanged; anything else is undefined.
     */
    public static JSValue toJS(JSContext context, Object value) {
        if (value == null) {
            return context.createJSNull();
        } else if (value instanceof JSValue) {
            return (JSValue) value;
        } else if (value instanceof String) {
            return context.createJSString((String) value);
        } else if (value instanceof Boolean) {
            return context.createJSBoolean((Boolean) value);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return context.createJSNumber(((Number) value).intValue());
        } else if (value instanceof Long) {
            return context.createJSNumber((long) (Long) value);
        } else if (value instanceof Number) {
            return context.createJSNumber(((Number) value).doubleValue());
        } else if (value instanceof Map) {
            JSObject object = context.createJSObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                object.setProperty(String.valueOf(entry.getKey()), toJS(context, entry.getValue()));
            }
            return object;
        } else if (value instanceof Collection) {
            JSArray array = context.createJSArray();
            int index = 0;
            for (Object element : (Collection<?>) value) {
                array.setProperty(index++, toJS(context, element));
            }
            return array;
        }
        return context.createJSUndefined();
    }

    /**
     * Runs the script's pending promise jobs, and those they queue, until none is left.
     */
    public static void executePendingJobs(JSContext context) {
        context.context.executePendingJobs();
    }
}
