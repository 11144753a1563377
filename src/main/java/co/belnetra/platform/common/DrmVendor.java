package co.belnetra.platform.common;

/**
 * Named license vendors. CUSTOM covers an auth method outside this list.
 */
public enum DrmVendor {
    IRDETO,
    VUALTO,
    CASTLABS,
    DRMTODAY,
    VERIMATRIX,
    NAGRA,
    VIACCESS,

    /**
     * A custom DRM auth method.
     */
    CUSTOM;
}
