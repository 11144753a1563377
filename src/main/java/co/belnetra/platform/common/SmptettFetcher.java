/*
 * Declares a subtitle-fetching API whose shown implementation, CppProxy, forwards every call into
 * native code. A caller gets an instance from the native factory by passing a
 * FetcherStateDelegate. Each CppProxy method then calls a matching private native method with the
 * stored handle and its own arguments, and returns what native code returns. The Java side holds
 * only the handle and a flag, so state(), enabled() and fetchSubtitle() report native state.
 */
package co.belnetra.platform.common;

import com.dorberel.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SmptettFetcher {
    /**
     * The instance is created on the native side, and the delegate is passed across with the
     * request.
     */
    public static native SmptettFetcher factory(FetcherStateDelegate delegate);

    public abstract FetcherState state();

    public abstract void prepare(String url);

    public abstract void prepareWithManifest(String manifestUrl, String subtitleUrl);

    public abstract boolean support(String language);

    public abstract void enable(String language, long timeshift);

    public abstract void disable();

    public abstract boolean enabled();

    public abstract SmptettSubtitle fetchSubtitle(long timeMs);

    /**
     * Every override passes nativeRef as the first argument to its private native_ counterpart,
     * and native code finds the object by that handle.
     */
    public static final class CppProxy extends SmptettFetcher
    {
        /**
         * Handle to the native object, fixed at construction and never zero.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected before anything else, so no proxy can forward calls with a
            // null native reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Registration happens only after the zero check passes, so a rejected handle is never
            // registered.
            NativeObjectManager.register(this, nativeRef);
        }

        /**
         * Static and keyed by the raw handle rather than by a proxy instance, so it can be called
         * with only the long value.
         */
        public static native void nativeDestroy(long nativeRef);

        @Override
        public FetcherState state()
        {
            return native_state(this.nativeRef);
        }
        private native FetcherState native_state(long _nativeRef);

        @Override
        public void prepare(String url)
        {
            native_prepare(this.nativeRef, url);
        }
        private native void native_prepare(long _nativeRef, String url);

        @Override
        public void prepareWithManifest(String manifestUrl, String subtitleUrl)
        {
            native_prepareWithManifest(this.nativeRef, manifestUrl, subtitleUrl);
        }
        private native void native_prepareWithManifest(long _nativeRef, String manifestUrl, String subtitleUrl);

        @Override
        public boolean support(String language)
        {
            return native_support(this.nativeRef, language);
        }
        private native boolean native_support(long _nativeRef, String language);

        @Override
        public void enable(String language, long timeshift)
        {
            // Language and timeshift are passed to native code unchanged, with no checks in Java.
            native_enable(this.nativeRef, language, timeshift);
        }
        private native void native_enable(long _nativeRef, String language, long timeshift);

        @Override
        public void disable()
        {
            native_disable(this.nativeRef);
        }
        private native void native_disable(long _nativeRef);

        @Override
        public boolean enabled()
        {
            return native_enabled(this.nativeRef);
        }
        private native boolean native_enabled(long _nativeRef);

        @Override
        public SmptettSubtitle fetchSubtitle(long timeMs)
        {
            // The subtitle for timeMs comes directly from the native call, and this method adds no
            // caching or conversion.
            return native_fetchSubtitle(this.nativeRef, timeMs);
        }
        private native SmptettSubtitle native_fetchSubtitle(long _nativeRef, long timeMs);
    }
}
