package co.belnetra.platform.common;

/**
 * Interface for classes allowing registration of new DRM auth methods.
 */
public interface DrmAuthMethodRegister {
    /**
     * Register a DRM auth method under the given name.
     *
     * @param authMethod The name of the auth method.
     * @param handler The implementation of the DrmAuthMethod receiving callbacks.
     */
    void registerDrmAuthMethod(String authMethod, DrmAuthMethod handler);
}
