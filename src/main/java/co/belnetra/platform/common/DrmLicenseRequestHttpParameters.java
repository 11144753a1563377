/*
 * Bundles the method, URI, headers and body of one HTTP request for a DRM license;
 * DrmAuthMethodRequest.getHttpRequest returns it. The header map and body array are stored and
 * returned by reference, so the getters hand back the caller's own objects.
 */
package co.belnetra.platform.common;

import java.util.HashMap;

/**
 * HTTP request parameters for a DRM license request.
 */
public class DrmLicenseRequestHttpParameters {
    final String method;
    final String uri;
    final HashMap<String, String> requestHeaders;
    final byte[] requestBody;

    public DrmLicenseRequestHttpParameters(
        String method,
        String uri,
        HashMap<String, String> requestHeaders,
        byte[] requestBody)
    {
        this.method = method;
        this.uri = uri;
        this.requestHeaders = requestHeaders;
        this.requestBody = requestBody;
    }

    public String getMethod() {
        return method;
    }

    public String getUri() {
        return uri;
    }

    public HashMap<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public byte[] getRequestBody() {
        return requestBody;
    }

    /**
     * The body is a byte array, so it prints as the array's default identity string, not its
     * bytes.
     */
    @Override
    public String toString() {
        return "DrmLicenseRequestHttpParameters{" +
            "method=" + method + "," +
            "uri=" + uri + "," +
            "requestHeaders=" + requestHeaders + "," +
            "requestBody=" + requestBody +
        "}";
    }
}
