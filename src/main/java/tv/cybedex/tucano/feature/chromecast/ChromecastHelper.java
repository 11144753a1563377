package tv.cybedex.tucano.feature.chromecast;

import android.app.Activity;

import com.google.android.gms.cast.framework.CastSession;

import tv.cybedex.tucano.common.model.cast.ChromeCastState;

/**
 * Tells a screen of the Cast session's changes: a session starting is loading, a started or
 * resumed one connected, an ended one disconnected. Screens that show no Cast state are told
 * nothing.
 */
public final class ChromecastHelper {
    private ChromecastHelper() {
    }

    public static void onSessionStarting(Activity activity, CastSession session) {
        tell(activity, ChromeCastState.LOADING, session);
    }

    public static void bindCastSession(Activity activity, CastSession session) {
        onSessionStarting(activity, session);
    }

    public static void attachCastSession(Activity activity, CastSession session) {
        onSessionStarting(activity, session);
    }

    public static void connect(Activity activity, CastSession session) {
        tell(activity, ChromeCastState.CONNECTED, session);
    }

    public static void restoreCastSession(Activity activity, CastSession session) {
        connect(activity, session);
    }

    public static void disconnect(Activity activity) {
        tell(activity, ChromeCastState.DISCONNECTED, null);
    }

    public static void detachCastSession(Activity activity) {
        disconnect(activity);
    }

    private static void tell(Activity activity, ChromeCastState state, CastSession session) {
        if (activity instanceof CastStateListener) {
            ((CastStateListener) activity).onCastStateChanged(state, session);
        }
    }
}
