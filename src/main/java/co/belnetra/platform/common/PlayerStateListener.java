/*
 * Callback that receives both the previous and the new player state when the state changes.
 */
package co.belnetra.platform.common;

public interface PlayerStateListener {
    void onStateChanged(PlayerState previousState, PlayerState newState);
}
