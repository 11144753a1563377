/*
 * Gathers the inputs for asking a DRM license server for a license, from endpoint and header data
 * to key material and optional duration. DrmLicenseRequestInfoDelegate hands it over through
 * DrmLicenseRequestInfoCompletion, and DrmAuthMethod.getRequest takes it to build a
 * DrmAuthMethodRequest. Every field is final and set once, but maps and arrays are kept and
 * returned by reference, so a change made through a getter is seen by every holder.
 */
package co.belnetra.platform.common;

import java.util.HashMap;

/**
 * Information for making a request to a DRM license server.
 */
public class DrmLicenseRequestInfo {
    final String authMethod;
    final String licenseRequestUri;
    final HashMap<String, String> licenseRequestHeaders;
    final byte[] applicationCertificateData;
    final byte[] key;
    final DrmLicenseInfoDuration drmLicenseInfoDuration;
    final String token;
    /**
     * Open key-value map for values with no dedicated field; nothing in this class reads or checks
     * its keys.
     */
    final HashMap<String, String> extra;

    public DrmLicenseRequestInfo(
        String authMethod,
        String licenseRequestUri,
        HashMap<String, String> licenseRequestHeaders,
        byte[] applicationCertificateData,
        byte[] key,
        DrmLicenseInfoDuration drmLicenseInfoDuration,
        String token,
        HashMap<String, String> extra)
    {
        this.authMethod = authMethod;
        this.licenseRequestUri = licenseRequestUri;
        this.licenseRequestHeaders = licenseRequestHeaders;
        this.applicationCertificateData = applicationCertificateData;
        this.key = key;
        this.drmLicenseInfoDuration = drmLicenseInfoDuration;
        this.token = token;
        this.extra = extra;
    }

    public String getAuthMethod() {
        return authMethod;
    }

    public String getLicenseRequestUri() {
        return licenseRequestUri;
    }

    public HashMap<String, String> getLicenseRequestHeaders() {
        return licenseRequestHeaders;
    }

    public byte[] getApplicationCertificateData() {
        return applicationCertificateData;
    }

    public byte[] getKey() {
        return key;
    }

    public DrmLicenseInfoDuration getDrmLicenseInfoDuration() {
        return drmLicenseInfoDuration;
    }

    public String getToken() {
        return token;
    }

    public HashMap<String, String> getExtra() {
        return extra;
    }

    /**
     * The token prints as plain text, while the two byte arrays print as identity strings rather
     * than their bytes.
     */
    @Override
    public String toString() {
        return "DrmLicenseRequestInfo{" +
            "authMethod=" + authMethod + "," +
            "licenseRequestUri=" + licenseRequestUri + "," +
            "licenseRequestHeaders=" + licenseRequestHeaders + "," +
            "applicationCertificateData=" + applicationCertificateData + "," +
            "key=" + key + "," +
            "drmLicenseInfoDuration=" + drmLicenseInfoDuration + "," +
            "token=" + token + "," +
            "extra=" + extra +
        "}";
    }
}
