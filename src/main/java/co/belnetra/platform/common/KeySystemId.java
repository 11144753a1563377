/*
 * DRM key systems, with NO_DRM for none and OTHER for the rest.
 */
package co.belnetra.platform.common;

public enum KeySystemId {
    NO_DRM,
    CLEAR_KEY,
    FAIRPLAY,
    WIDEVINE,
    PLAYREADY,
    VIEWRIGHT,
    OTHER,
}
