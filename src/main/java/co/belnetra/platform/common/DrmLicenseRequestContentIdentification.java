package co.belnetra.platform.common;

/**
 * Identifies the content of a DRM license request by content key id and manifest key id.
 */
public class DrmLicenseRequestContentIdentification {
    final String contentKeyId;
    final byte[] manifestKeyId;

    public DrmLicenseRequestContentIdentification(
        String contentKeyId,
        byte[] manifestKeyId)
    {
        this.contentKeyId = contentKeyId;
        this.manifestKeyId = manifestKeyId;
    }

    public String getContentKeyId() {
        return contentKeyId;
    }

    /**
     * The array is returned as stored, so writes to it change this object. toString prints the
     * array's identity, not its bytes.
     */
    public byte[] getManifestKeyId() {
        return manifestKeyId;
    }

    @Override
    public String toString() {
        return "DrmLicenseRequestContentIdentification{" +
            "contentKeyId=" + contentKeyId + "," +
            "manifestKeyId=" + manifestKeyId +
        "}";
    }
}
