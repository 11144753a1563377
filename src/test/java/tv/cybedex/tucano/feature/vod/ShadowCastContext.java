package tv.cybedex.tucano.feature.vod;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Test stand-in for Google Play services' Cast, which the JVM does not have: the shared Cast
 * context of a device with no Cast session, unless a test starts one (ShadowSessionManager), which
 * the session's listeners hear. Named in robolectric.properties.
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
        private static CastSession session;
        private static final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();

        /**
         * A session to a device starting, as the listeners hear it. The session is made without
         * its constructor, which would reach Play services.
         */
        public static void sessionStarting() throws ReflectiveOperationException {
            Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafe.setAccessible(true);
            session = (CastSession) unsafe.getType().getMethod("allocateInstance", Class.class)
                    .invoke(unsafe.get(null), CastSession.class);
            for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
                listener.onSessionStarting(session);
            }
        }

        /** The session started: it is the current one. */
        public static void sessionStarted() {
            for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
                listener.onSessionStarted(session, "session");
            }
        }

        public static void sessionEnded() {
            CastSession ended = session;
            session = null;
            for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
                listener.onSessionEnded(ended, 0);
            }
        }

        /** No session, and none of the earlier screens listening (a test's own reset). */
        public static void reset() {
            session = null;
            listeners.clear();
        }

        @Implementation
        protected CastSession getCurrentCastSession() {
            return session;
        }

        @Implementation
        @SuppressWarnings("unchecked")
        protected <T extends com.google.android.gms.cast.framework.Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
            listeners.add((SessionManagerListener<CastSession>) listener);
        }

        @Implementation
        protected <T extends com.google.android.gms.cast.framework.Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
            listeners.remove(listener);
        }
    }
}
