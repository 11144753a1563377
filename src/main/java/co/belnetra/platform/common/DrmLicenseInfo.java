/*
 * Holds one DRM license's key system id together with its duration details as a final pair set
 * once in the constructor. Nothing is checked or derived, so either part stays null if a caller
 * passes null.
 */
package co.belnetra.platform.common;

/**
 * DRM license information: the key system and the license duration.
 */
public class DrmLicenseInfo {
    final KeySystemId keySystemId;
    final DrmLicenseInfoDuration drmLicenseInfoDuration;

    public DrmLicenseInfo(
        KeySystemId keySystemId,
        DrmLicenseInfoDuration drmLicenseInfoDuration)
    {
        this.keySystemId = keySystemId;
        this.drmLicenseInfoDuration = drmLicenseInfoDuration;
    }

    public KeySystemId getKeySystemId() {
        return keySystemId;
    }

    public DrmLicenseInfoDuration getDrmLicenseInfoDuration() {
        return drmLicenseInfoDuration;
    }

    /**
     * The duration prints through DrmLicenseInfoDuration.toString, so its four fields appear
     * nested inline; a null part prints as the text null.
     */
    @Override
    public String toString() {
        return "DrmLicenseInfo{" +
            "keySystemId=" + keySystemId + "," +
            "drmLicenseInfoDuration=" + drmLicenseInfoDuration +
        "}";
    }
}
