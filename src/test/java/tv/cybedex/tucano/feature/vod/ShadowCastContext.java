package tv.cybedex.tucano.feature.vod;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Test stand-in for Google Play services' Cast, which the JVM does not have: the shared Cast
 * context of a device with no Cast session. Named in robolectric.properties.
 */
@Implements(CastContext.class)
public class ShadowCastContext {
    private static CastContext instance;

    @Implementation
    protected static CastContext getSharedInstance(Context context) {
        if (instance == null) {
            instance = Shadow.newInstanceOf(CastContext.class);
        }
        return instance;
    }

    @Implementation
    protected SessionManager getSessionManager() {
        return Shadow.newInstanceOf(SessionManager.class);
    }

    @Implements(SessionManager.class)
    public static class ShadowSessionManager {
        @Implementation
        protected CastSession getCurrentCastSession() {
            return null;
        }

        @Implementation
        protected <T extends com.google.android.gms.cast.framework.Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
        }

        @Implementation
        protected <T extends com.google.android.gms.cast.framework.Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
        }
    }
}
