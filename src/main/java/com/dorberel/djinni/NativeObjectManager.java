package com.dorberel.djinni;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Frees the native object behind a CppProxy once the proxy is unreachable, by calling the static
 * nativeDestroy(long) of the proxy's class on a daemon thread.
 */
public final class NativeObjectManager {
    private static final ReferenceQueue<Object> queue = new ReferenceQueue<>();
    private static final Set<NativeReference> references = Collections.synchronizedSet(new HashSet<>());

    private static final class NativeReference extends PhantomReference<Object> {
        final Method destroy;
        final long nativeRef;

        NativeReference(Object referent, Method destroy, long nativeRef) {
            super(referent, queue);
            this.destroy = destroy;
            this.nativeRef = nativeRef;
        }
    }

    static {
        Thread cleaner = new Thread(() -> {
            while (true) {
                try {
                    NativeReference ref = (NativeReference) queue.remove();
                    references.remove(ref);
                    ref.destroy.invoke(null, ref.nativeRef);
                } catch (InterruptedException e) {
                    return;
                } catch (ReflectiveOperationException e) {
                    // The native side is gone with the process; nothing more to free.
                }
            }
        }, "NativeObjectManager");
        cleaner.setDaemon(true);
        cleaner.start();
    }

    private NativeObjectManager() {
    }

    public static void register(Object proxy, long nativeRef) {
        try {
            Method destroy = proxy.getClass().getMethod("nativeDestroy", long.class);
            references.add(new NativeReference(proxy, destroy, nativeRef));
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(proxy.getClass() + " has no nativeDestroy(long)", e);
        }
    }
}
