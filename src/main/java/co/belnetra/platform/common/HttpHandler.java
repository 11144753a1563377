/*
 * Reports a request's outcome either as an HttpResponse or as an HttpLoadingError with a message.
 * CppProxy implements both callbacks by forwarding its native handle and the arguments to native
 * methods.
 */
package co.belnetra.platform.common;

import com.dorberel.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class HttpHandler {

    public abstract void onSuccess(HttpResponse response);

    public abstract void onError(HttpLoadingError loadingError,
            String message);

    public static final class CppProxy extends HttpHandler
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle throws RuntimeException before being stored, so registration only ever
            // sees a non-zero nativeRef.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);

        /**
         * The HttpResponse reference goes to native code unchanged. That includes its mutable
         * headers map and raw array, which other holders can still alter.
         */
        @Override
        public void onSuccess(HttpResponse response)
        {
            native_onSuccess(this.nativeRef, response);
        }
        private native void native_onSuccess(long _nativeRef, HttpResponse response);

        /**
         * Status detail arrives as two values, an enum kind and a free-text message, and both are
         * forwarded as given.
         */
        @Override
        public void onError(HttpLoadingError loadingError,
                String message)
        {
            native_onError(this.nativeRef, loadingError, message);
        }
        private native void native_onError(long _nativeRef, HttpLoadingError loadingError,
                String message);
    }
}
