package tv.cybedex.tucano.feature.chromecast;

import com.google.android.gms.cast.framework.CastSession;

import base.BaseActivity;

/**
 * What a screen shows for each state of the Cast session: its progress while the session or its
 * media loads, and not once it plays or has ended.
 */
public final class CastStateHandler {
    private CastStateHandler() {
    }

    public static void onDisconnected(BaseActivity<?, ?> activity) {
        activity.setProgressVisible(false);
    }

    public static void onConnected(BaseActivity<?, ?> activity, CastSession session) {
        activity.setProgressVisible(false);
    }

    public static void onLoading(BaseActivity<?, ?> activity, CastSession session) {
        activity.setProgressVisible(true);
    }

    public static void onMediaStarting(BaseActivity<?, ?> activity, CastSession session) {
        activity.setProgressVisible(true);
    }

    public static void onMediaInProgress(BaseActivity<?, ?> activity, CastSession session) {
        activity.setProgressVisible(false);
    }
}
