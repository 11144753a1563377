/*
 * Describes a media stream through abstract getters and setters for its name, URI, stream type,
 * content type, program window, download id and DRM settings. The shown implementation, CppProxy,
 * stores none of these values in Java. Each setter hands its value to a native method along with
 * the object's handle, and each getter asks native code for the current value, so reads return
 * whatever the native object holds. useDrm is the only member without a matching setter, and its
 * answer also comes from native code.
 */
package co.belnetra.platform.common;

import com.dorberel.djinni.NativeObjectManager;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Interface for a media stream description.
 *
 * The getters and setters hold the stream and DRM settings.
 * */
public abstract class StreamInterface {
    public abstract void setName(String name);

    public abstract String getName();

    /**
     * DRM settings are split across server, scheme, token, certificate URI, vendor and request
     * headers, and each has its own setter and getter pair.
     */
    public abstract void setDrmServer(String drmServer);

    public abstract String getDrmServer();

    /**
     * This parameter is named scheme here and drmScheme in CppProxy. Overrides may rename
     * parameters, so callers see no difference.
     */
    public abstract void setDrmScheme(String scheme);

    public abstract String getDrmScheme();

    public abstract void setStreamType(StreamType type);

    public abstract StreamType getStreamType();

    public abstract void setContentType(String contentType);

    public abstract String getContentType();

    /**
     * There is no matching setter, so Java can only read this value from the implementation.
     */
    public abstract boolean useDrm();

    public abstract void setProgram(String program);

    public abstract String getProgram();

    /**
     * The start and end of the program window are set by separate calls, and nothing in Java
     * checks that the start precedes the end.
     */
    public abstract void setProgramStartTime(Date programStartTime);

    public abstract Date getProgramStartTime();

    public abstract void setProgramEndTime(Date programEndTime);

    public abstract Date getProgramEndTime();

    public abstract void setDownloadId(String downloadId);

    public abstract String getDownloadId();

    public abstract void setUri(String uri);

    public abstract String getUri();

    public abstract void setDrmToken(String drmToken);

    public abstract String getDrmToken();

    public abstract void setDrmCertificateUri(String drmCertificateUri);

    public abstract String getDrmCertificateUri();

    public abstract void setDrmVendor(String drmVendor);

    public abstract String getDrmVendor();

    /**
     * The headers are only set as a whole map, so changing one header means passing the full map
     * again.
     */
    public abstract void setDrmRequestHeaders(HashMap<String, String> drmRequestHeaders);

    public abstract HashMap<String, String> getDrmRequestHeaders();

    /**
     * Bridges each abstract method to a private native method with the same name and a native_
     * prefix, passing nativeRef as the first argument.
     */
    public static final class CppProxy extends StreamInterface
    {
        /**
         * Native handle, fixed once and checked to be non-zero in the constructor.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Rejecting zero here guarantees that every native_ call below receives a non-zero
            // handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Registration happens only after the handle has passed the zero check and has been
            // stored.
            NativeObjectManager.register(this, nativeRef);
        }

        /**
         * Static and takes the raw handle, so it can be called without a proxy instance.
         */
        public static native void nativeDestroy(long nativeRef);

        /**
         * A setter and its getter are separate native calls, so reading after writing returns what
         * the native object now stores, not a Java copy.
         */
        @Override
        public void setName(String name)
        {
            native_setName(this.nativeRef, name);
        }
        private native void native_setName(long _nativeRef, String name);

        @Override
        public String getName()
        {
            return native_getName(this.nativeRef);
        }
        private native String native_getName(long _nativeRef);

        @Override
        public void setDrmServer(String drmServer)
        {
            native_setDrmServer(this.nativeRef, drmServer);
        }
        private native void native_setDrmServer(long _nativeRef, String drmServer);

        @Override
        public String getDrmServer()
        {
            return native_getDrmServer(this.nativeRef);
        }
        private native String native_getDrmServer(long _nativeRef);

        @Override
        public void setDrmScheme(String drmScheme)
        {
            native_setDrmScheme(this.nativeRef, drmScheme);
        }
        private native void native_setDrmScheme(long _nativeRef, String drmScheme);

        @Override
        public String getDrmScheme()
        {
            return native_getDrmScheme(this.nativeRef);
        }
        private native String native_getDrmScheme(long _nativeRef);

        @Override
        public void setStreamType(StreamType type)
        {
            // The enum constant itself is passed to native code, and Java does no conversion to an
            // ordinal or a string.
            native_setStreamType(this.nativeRef, type);
        }
        private native void native_setStreamType(long _nativeRef, StreamType type);

        @Override
        public StreamType getStreamType()
        {
            return native_getStreamType(this.nativeRef);
        }
        private native StreamType native_getStreamType(long _nativeRef);

        @Override
        public void setContentType(String contentType)
        {
            native_setContentType(this.nativeRef, contentType);
        }
        private native void native_setContentType(long _nativeRef, String contentType);

        @Override
        public String getContentType()
        {
            return native_getContentType(this.nativeRef);
        }
        private native String native_getContentType(long _nativeRef);

        @Override
        public boolean useDrm()
        {
            // The result comes straight from native code, and no Java field combines the DRM
            // settings to decide it.
            return native_useDrm(this.nativeRef);
        }
        private native boolean native_useDrm(long _nativeRef);

        @Override
        public void setProgram(String program)
        {
            native_setProgram(this.nativeRef, program);
        }
        private native void native_setProgram(long _nativeRef, String program);

        @Override
        public String getProgram()
        {
            return native_getProgram(this.nativeRef);
        }
        private native String native_getProgram(long _nativeRef);

        @Override
        public void setProgramStartTime(Date programStartTime)
        {
            // The Date goes to native code in this call, and the proxy keeps no reference to it.
            native_setProgramStartTime(this.nativeRef, programStartTime);
        }
        private native void native_setProgramStartTime(long _nativeRef, Date programStartTime);

        @Override
        public Date getProgramStartTime()
        {
            return native_getProgramStartTime(this.nativeRef);
        }
        private native Date native_getProgramStartTime(long _nativeRef);

        @Override
        public void setProgramEndTime(Date programEndTime)
        {
            native_setProgramEndTime(this.nativeRef, programEndTime);
        }
        private native void native_setProgramEndTime(long _nativeRef, Date programEndTime);

        @Override
        public Date getProgramEndTime()
        {
            return native_getProgramEndTime(this.nativeRef);
        }
        private native Date native_getProgramEndTime(long _nativeRef);

        @Override
        public void setDownloadId(String downloadId)
        {
            native_setDownloadId(this.nativeRef, downloadId);
        }
        private native void native_setDownloadId(long _nativeRef, String downloadId);

        @Override
        public String getDownloadId()
        {
            return native_getDownloadId(this.nativeRef);
        }
        private native String native_getDownloadId(long _nativeRef);

        @Override
        public void setUri(String uri)
        {
            native_setUri(this.nativeRef, uri);
        }
        private native void native_setUri(long _nativeRef, String uri);

        @Override
        public String getUri()
        {
            return native_getUri(this.nativeRef);
        }
        private native String native_getUri(long _nativeRef);

        @Override
        public void setDrmToken(String drmToken)
        {
            native_setDrmToken(this.nativeRef, drmToken);
        }
        private native void native_setDrmToken(long _nativeRef, String drmToken);

        @Override
        public String getDrmToken()
        {
            return native_getDrmToken(this.nativeRef);
        }
        private native String native_getDrmToken(long _nativeRef);

        @Override
        public void setDrmCertificateUri(String drmCertificateUri)
        {
            native_setDrmCertificateUri(this.nativeRef, drmCertificateUri);
        }
        private native void native_setDrmCertificateUri(long _nativeRef, String drmCertificateUri);

        @Override
        public String getDrmCertificateUri()
        {
            return native_getDrmCertificateUri(this.nativeRef);
        }
        private native String native_getDrmCertificateUri(long _nativeRef);

        @Override
        public void setDrmVendor(String drmVendor)
        {
            native_setDrmVendor(this.nativeRef, drmVendor);
        }
        private native void native_setDrmVendor(long _nativeRef, String drmVendor);

        @Override
        public String getDrmVendor()
        {
            return native_getDrmVendor(this.nativeRef);
        }
        private native String native_getDrmVendor(long _nativeRef);

        @Override
        public void setDrmRequestHeaders(HashMap<String, String> drmRequestHeaders)
        {
            // The whole map is handed over in a single native call.
            native_setDrmRequestHeaders(this.nativeRef, drmRequestHeaders);
        }
        private native void native_setDrmRequestHeaders(long _nativeRef, HashMap<String, String> drmRequestHeaders);

        @Override
        public HashMap<String, String> getDrmRequestHeaders()
        {
            // Each call makes a fresh native request, and the result is not cached in Java.
            return native_getDrmRequestHeaders(this.nativeRef);
        }
        private native HashMap<String, String> native_getDrmRequestHeaders(long _nativeRef);
    }
}
