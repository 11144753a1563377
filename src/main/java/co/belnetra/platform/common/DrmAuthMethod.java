package co.belnetra.platform.common;

/**
 * Interface for DRM authorization methods participating in the DRM license request flow.
 * Implementations are registered through {@link DrmAuthMethodRegister#registerDrmAuthMethod}.
 */
public interface DrmAuthMethod {
    /**
     * Assemble a request from a given {@link KeySystemId}, a string value and
     * {@link DrmLicenseRequestInfo}.
     */
    DrmAuthMethodRequest getRequest(KeySystemId keyId, String key, DrmLicenseRequestInfo drmLicenseRequestInfo);
}
