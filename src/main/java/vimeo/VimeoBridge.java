package vimeo;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * What the Vimeo player page (raw/vimeo_iframe_player) calls, as "VimeoBridge", with the events
 * of the player: the listener hears them on the main thread as player states; a state the page
 * names that is not known here is UNKNOWN.
 */
public class VimeoBridge {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Listener listener;

    public enum PlayerState {
        LOADED, PLAYING, PAUSED, ENDED, ERROR, UNKNOWN
    }

    public interface Listener {
        void onPlayerStateChanged(PlayerState state);
    }

    public VimeoBridge(Listener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void onStateChanged(String state) {
        PlayerState playerState = PlayerState.UNKNOWN;
        for (PlayerState known : PlayerState.values()) {
            if (known.name().equals(state)) {
                playerState = known;
            }
        }
        PlayerState changed = playerState;
        mainHandler.post(() -> listener.onPlayerStateChanged(changed));
    }
}
