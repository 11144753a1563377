package co.belnetra.platform.common;

import java.util.HashMap;

/**
 * Interface for classes participating in the DRM license request flow.
 */
public interface DrmAuthMethodRequest {

    /**
     * The content id of the request.
     */
    byte[] getRequestContentId();

    /**
     * Assemble a request from a given license request.
     */
    DrmLicenseRequestHttpParameters getHttpRequest(byte[] licenseRequest);

    /**
     * Parse a DRM license response from an HTTP response.
     */
    DrmLicenseResponseParsed processHttpResult(HashMap<String, String> responseHeaders, byte[] body);
}
