/*
 * Declares the internal lifecycle, state, error reporting, volume and reporter hooks that a player
 * implementation offers to the rest of the platform.
 */
package co.belnetra.platform.common;

public interface PlayerInternalInterface {
    void freeze(boolean freeze);

    PlayerState getState();

    boolean userCanInteractWithPlayer();

    void setState(PlayerState state);

    void setup();

    void prepare();

    void reportError(PlayerError error, int stateFlag);

    void destroy();

    VolumeParameters getVolumeParameters();

    void setVolumeParameters(VolumeParameters volumeParameters);

    Reporter getReporter();
    void setReporter(Reporter reporter);
}
