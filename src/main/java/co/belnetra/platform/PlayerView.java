/*
 * FrameLayout that hosts a media3 PlayerView bound to a Player's internal player, plus an
 * on-demand DebugView. setPlayer registers this view with the player and creates the media3 view
 * on first use. The controller methods forward to that media3 view, so a non-null player must be
 * set first. The debug view is inflated once, filled from the player, and after that only shown or
 * hidden.
 */
package co.belnetra.platform;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.media3.common.util.Log;

public class PlayerView extends FrameLayout {
    static final String TAG= "PlayerView";
    private Player player;
    private androidx.media3.ui.PlayerView playerNativeView = null;
    private DebugView debugView = null;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.d(TAG, "View ID: " + getId());
    }

    public void setPlayer(Player player) {
        Log.d(TAG, "setPlayer");
        // Passing the current player again does nothing, not even rebinding the media3 view.
        if (this.player == player) {
            Log.d(TAG, "setPlayer: same player");
        } else {
            this.player = player;

            if (this.player != null) {
                this.player.setCurrentView(this);
                // The media3 view is created once and reused for later players; only its bound
                // player changes.
                if (playerNativeView == null) {
                    playerNativeView = new androidx.media3.ui.PlayerView(this.getContext());
                    playerNativeView.setId(R.id.id_native_player_view);
                    Log.d(TAG, "PlayerView ID: " + playerNativeView.getId());
                    Log.d(TAG, "enableView: addView");
                    this.addView(playerNativeView);
                    Log.d(TAG, "enableView: setVisibility");
                    playerNativeView.setVisibility(View.VISIBLE);
                }
                Log.d(TAG, "setPlayer: set new player to native view");
                // Expects the native player to be a NativePlayerImpl; the cast throws otherwise.
                playerNativeView.setPlayer(((NativePlayerImpl) this.player.getNativePlayer()).getInternalPlayer());
            } else {
                // A null player clears the field but leaves the media3 view bound to its previous
                // player.
                Log.d(TAG, "setPlayer: no new player");
            }
        }
    }

    public Player getPlayer() {
        return player;
    }

    public void setControllerShowTimeoutMs(int timeoutMs)
    {
        playerNativeView.setControllerShowTimeoutMs(timeoutMs);
    }

    public void showController()
    {
        playerNativeView.showController();
    }

    public void useController(boolean enable)
    {
        playerNativeView.setUseController(enable);
    }

    public void setUseController(boolean value) {
        playerNativeView.setUseController(value);
    }

    public DebugView getDebugView() {
        return debugView;
    }

    public void showDebugView() {
        if (debugView == null) {
            // Inflated without attaching and then added as the last child, so it draws above views
            // added earlier.
            debugView = (DebugView) getContext().getSystemService(LayoutInflater.class)
                    .inflate(R.layout.debug_view, this, false);
            this.addView(debugView);
            // Version, state and lock status are filled only when the view is created; later calls
            // just make it visible again.
            if (player != null) {
                debugView.updateVersion(player.version());
                debugView.updateState(player.getNativePlayer().getState());
                debugView.updateAdaptationLocked(((NativePlayerImpl)player.getNativePlayer()).isVideoTrackLocked());
            }
        }
        debugView.setVisibility(VISIBLE);
    }

    public void hideDebugView() {
        if (debugView != null) {
            debugView.setVisibility(GONE);
        }
    }

    public boolean isDebugViewActive() {
        return debugView != null && debugView.getVisibility() == VISIBLE;
    }
}
