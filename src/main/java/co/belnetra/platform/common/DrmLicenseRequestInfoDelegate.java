package co.belnetra.platform.common;

import java.util.ArrayList;

/**
 * Delegate for a DRM license request flow.
 */
public interface DrmLicenseRequestInfoDelegate {

    /**
     * Provide DRM license request info for a given key system id and content identification
     * through the completion handler.
     */
    boolean getDrmLicenseRequestInfo(KeySystemId keyId, DrmLicenseRequestContentIdentification contentId, DrmLicenseRequestInfoCompletion completion);

    /**
     * For a given list of key system IDs, return the one to use.
     */
    KeySystemId selectKeySystemId(ArrayList<KeySystemId> keyIds);
}
