/*
 * Stand-in for quickjs-android's JavaMethod (see QuickJS): a Java method the script can call.
 * Arguments are converted to the method's parameter types (a missing one is undefined: null for
 * String and boxed types, 0 or false for primitives; JSValue parameters get the value as it is);
 * the result goes back as the return type names, Void giving undefined. An exception thrown by
 * the method is thrown in the script.
 */
package com.hippo.quickjs.android;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Undefined;

public final class JavaMethod {
    private final Type returnType;
    private final Method method;

    private JavaMethod(Type returnType, Method method) {
        this.returnType = returnType;
        this.method = method;
    }

    public static JavaMethod create(Type returnType, Method method) {
        return new JavaMethod(returnType, method);
    }

    Object call(JSContext context, Object instance, Object[] args) {
        Class<?>[] types = method.getParameterTypes();
        Object[] javaArgs = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            javaArgs[i] = toJava(context, i < args.length ? args[i] : Undefined.instance, types[i]);
        }
        Object result;
        try {
            result = method.invoke(instance, javaArgs);
        } catch (InvocationTargetException e) {
            throw Context.throwAsScriptRuntimeEx(e.getCause());
        } catch (IllegalAccessException e) {
            throw Context.throwAsScriptRuntimeEx(e);
        }
        if (returnType == Void.class || returnType == void.class) {
            return Undefined.instance;
        }
        return result instanceof JSValue ? ((JSValue) result).value : result;
    }

    private static Object toJava(JSContext context, Object value, Class<?> type) {
        if (JSValue.class.isAssignableFrom(type)) {
            return type.cast(context.wrap(value));
        }
        boolean absent = value == null || Undefined.isUndefined(value);
        if (absent && !type.isPrimitive()) {
            return null;
        } else if (type == String.class) {
            return Context.toString(value);
        } else if (type == boolean.class || type == Boolean.class) {
            return Context.toBoolean(value);
        } else if (type == int.class || type == Integer.class) {
            return (int) Context.toNumber(value);
        } else if (type == long.class || type == Long.class) {
            return (long) Context.toNumber(value);
        } else if (type == double.class || type == Double.class) {
            return Context.toNumber(value);
        }
        return Context.jsToJava(value, type);
    }
}
