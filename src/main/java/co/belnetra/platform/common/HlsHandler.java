/*
 * Callback contract for receiving parsed HLS playlists: a master playlist, a media playlist, and a
 * segment playlist that also arrives as an HlsMediaPlaylist. CppProxy is the concrete subclass
 * that forwards each callback into native code through a stored handle.
 */
package co.belnetra.platform.common;

import com.dorberel.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class HlsHandler {
    public abstract void onMasterPlaylist(HlsMasterPlaylist master);

    public abstract void onMediaPlaylist(HlsMediaPlaylist media);

    public abstract void onSegmentPlaylist(HlsMediaPlaylist media);

    /**
     * Forwards the callbacks to the native implementation.
     */
    public static final class CppProxy extends HlsHandler
    {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private final long nativeRef;

        /**
         * Private, so Java code elsewhere cannot build one; a zero handle is rejected before it is
         * stored or registered with NativeObjectManager.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        @Override
        public void onMasterPlaylist(HlsMasterPlaylist master)
        {
            // Each override passes the stored handle and its argument straight to the matching
            // native method, with no Java-side checks.
            native_onMasterPlaylist(this.nativeRef, master);
        }
        private native void native_onMasterPlaylist(long _nativeRef, HlsMasterPlaylist master);

        @Override
        public void onMediaPlaylist(HlsMediaPlaylist media)
        {
            native_onMediaPlaylist(this.nativeRef, media);
        }
        private native void native_onMediaPlaylist(long _nativeRef, HlsMediaPlaylist media);

        @Override
        public void onSegmentPlaylist(HlsMediaPlaylist media)
        {
            native_onSegmentPlaylist(this.nativeRef, media);
        }
        private native void native_onSegmentPlaylist(long _nativeRef, HlsMediaPlaylist media);
        /**
         * Static and takes the handle as an argument, so it can be called without a proxy
         * instance.
         */
        public static native void nativeDestroy(long nativeRef);
    }
}
