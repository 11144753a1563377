package tv.cybedex.tucano.feature.chromecast;

import com.google.android.gms.cast.framework.CastSession;

import tv.cybedex.tucano.common.model.cast.ChromeCastState;

/**
 * A screen that shows where the Cast session stands.
 */
public interface CastStateListener {
    void onCastStateChanged(ChromeCastState state, CastSession castSession);
}
