package com.cytavex.hss;

import android.media.MediaDrm;
import android.os.Handler;

import java.util.HashMap;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test side only: the device's Widevine (MediaDrm's native DRM engine, which the JVM does not
 * have), at security level L3: sessions open, and an offline key request carries the PSSH data it
 * is given. No licence is ever installed.
 */
@Implements(MediaDrm.class)
public class ShadowWidevineDevice {
    @Implementation
    protected void __constructor__(UUID uuid) {
    }

    @Implementation
    protected static boolean isCryptoSchemeSupported(UUID uuid) {
        return true;
    }

    @Implementation
    protected String getPropertyString(String name) {
        return "securityLevel".equals(name) ? "L3" : "";
    }

    @Implementation
    protected byte[] openSession() {
        return new byte[] {1, 2, 3, 4};
    }

    @Implementation
    protected MediaDrm.KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType, int keyType,
            HashMap<String, String> optionalParameters) {
        MediaDrm.KeyRequest request = ReflectionHelpers.callConstructor(MediaDrm.KeyRequest.class);
        ReflectionHelpers.setField(request, "mData", init);
        ReflectionHelpers.setField(request, "mDefaultUrl", "");
        return request;
    }

    @Implementation
    protected void setOnKeyStatusChangeListener(MediaDrm.OnKeyStatusChangeListener listener, Handler handler) {
    }

    @Implementation
    protected void closeSession(byte[] sessionId) {
    }

    @Implementation
    protected void close() {
    }
}
