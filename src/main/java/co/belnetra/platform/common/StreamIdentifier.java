package co.belnetra.platform.common;

import com.dorberel.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A class to determine information about a video stream's url.
 */
public abstract class StreamIdentifier {
    /**
     * Creates a new StreamIdentifier reporting to the given delegate.
     */
    public static native StreamIdentifier factory(StreamIdentifierDelegate delegate);

    /**
     * Attempt to identify the stream at the given url.
     */
    public abstract void guess(String url);

    /**
     * Cancel the pending identification task.
     */
    public abstract void cancel();

    /**
     * Forwards guess and cancel to the native object through the stored handle. No Java state is
     * kept besides that handle.
     */
    public static final class CppProxy extends StreamIdentifier
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Rejects a zero handle before storing or registering it, so every proxy wraps a real
         * native object.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        /**
         * Static and taking the raw handle, so it needs no proxy instance to release the native
         * object.
         */
        public static native void nativeDestroy(long nativeRef);

        @Override
        public void guess(String url)
        {
            native_guess(this.nativeRef, url);
        }
        private native void native_guess(long _nativeRef, String url);

        @Override
        public void cancel()
        {
            native_cancel(this.nativeRef);
        }
        private native void native_cancel(long _nativeRef);
    }
}
