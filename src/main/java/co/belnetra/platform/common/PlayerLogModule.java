/*
 * Areas of the player that log output can be tagged with.
 */
package co.belnetra.platform.common;

public enum PlayerLogModule {
    INTERNAL,
    PUBLIC,
    ANALYTICS,
    STATE,
    SOURCES,
    DRM,
    POSITION,
    NETWORK,
}
