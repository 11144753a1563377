/*
 * Declares the player lifecycle calls: setup, prepare, freeze, freezeAndResetPosition and destroy.
 * It adds source and reporter setters, DRM property lookup, volume parameters, and access to the
 * internal player.
 */
package co.belnetra.platform.common;

public interface PlayerInterface {

    String version();

    void setup();

    void prepare();

    void freeze();

    void freezeAndResetPosition();

    void destroy();

    PlayerInternalInterface getNativePlayer();

    void setSource(StreamInterface source);

    void setReporter(Reporter reporter);

    String getDrmProperty(String name);

    VolumeParameters getVolumeParameters();

    void setVolumeParameters(VolumeParameters parameters);
}
