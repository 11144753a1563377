/*
 * Declares a parser that turns raw bytes into an HlsPlaylist, with a static native factory
 * supplying an instance. CppProxy is the concrete subclass shown. It wraps a native handle and
 * forwards parseData to a native method along with that handle.
 */
package co.belnetra.platform.common;

import com.dorberel.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class HlsParserBase {

    public abstract HlsPlaylist parseData(byte[] data);

    public static native HlsParserBase factory();

    public static final class CppProxy extends HlsParserBase
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Private, so code outside this class cannot build a proxy from Java.
         */
        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected before it is stored or registered, so every constructed
            // proxy carries a non-zero nativeRef.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);


        @Override
        public HlsPlaylist parseData(byte[] data)
        {
            return native_parseData(this.nativeRef, data);
        }
        private native HlsPlaylist native_parseData(long _nativeRef, byte[] data);
    }
}
