/*
 * Returned by DrmAuthMethodRequest.processHttpResult, pairing response bytes with a
 * DrmLicenseInfoDuration. The constructor stores both references as given, with no copy or null
 * check.
 */
package co.belnetra.platform.common;

/**
 * Parsed response from a DRM server, with optional license duration information.
 */
public class DrmLicenseResponseParsed {
    final byte[] drmLicenseResponseForSystem;
    final DrmLicenseInfoDuration drmLicenseInfoDuration;

    public DrmLicenseResponseParsed(
        byte[] drmLicenseResponseForSystem,
        DrmLicenseInfoDuration drmLicenseInfoDuration)
    {
        this.drmLicenseResponseForSystem = drmLicenseResponseForSystem;
        this.drmLicenseInfoDuration = drmLicenseInfoDuration;
    }

    public byte[] getDrmLicenseResponseForSystem() {
        return drmLicenseResponseForSystem;
    }

    public DrmLicenseInfoDuration getDrmLicenseInfoDuration() {
        return drmLicenseInfoDuration;
    }

    /**
     * The byte array prints as its identity string, so two results holding equal bytes still print
     * differently.
     */
    @Override
    public String toString() {
        return "DrmLicenseResponseParsed{" +
            "drmLicenseResponseForSystem=" + drmLicenseResponseForSystem + "," +
            "drmLicenseInfoDuration=" + drmLicenseInfoDuration +
        "}";
    }
}
