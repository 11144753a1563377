/*
 * Receives a response's status and message, then data as byte arrays. CppProxy implements both
 * callbacks by passing its native handle and the arguments to matching native methods.
 */
package co.belnetra.platform.common;

import com.dorberel.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class HttpDataHandler {

    public abstract void onResponse(int status,
            String message);

    public abstract void onData(byte[] data);

    public static final class CppProxy extends HttpDataHandler
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Fails construction on a zero handle, before anything is stored or registered. Every
            // live proxy thus holds a non-zero nativeRef.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);

        /**
         * nativeRef is final, so every callback on one proxy goes out with the same handle it was
         * built with.
         */
        @Override
        public void onResponse(int status,
                String message)
        {
            native_onResponse(this.nativeRef, status, message);
        }
        private native void native_onResponse(long _nativeRef, int status,
                String message);

        @Override
        public void onData(byte[] data)
        {
            // The array reference is handed to native code as received, without a length or null
            // check here.
            native_onData(this.nativeRef, data);
        }
        private native void native_onData(long _nativeRef, byte[] data);
    }
}
