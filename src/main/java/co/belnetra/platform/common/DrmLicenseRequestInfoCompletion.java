package co.belnetra.platform.common;

/**
 * Completion handler for a DRM license request flow.
 */
public interface DrmLicenseRequestInfoCompletion {
    /**
     * Both arguments arrive in one call. No rule here says which may be null.
     */
    void onResult(DrmLicenseRequestInfo requestInfo, BelnetraError error);
}
