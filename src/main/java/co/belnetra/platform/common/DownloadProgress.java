/*
 * Immutable value pairing a download's percentage, kept as a float, with a byte count, kept as a
 * long; the getters and toString only read the two fields.
 */
package co.belnetra.platform.common;

public class DownloadProgress {
    final float percentDownloaded;
    final long  bytesDownloaded;

    public DownloadProgress(
        float percentDownloaded,
        long  bytesDownloaded)
    {
        // Neither value is validated, so a negative or out-of-range percent is kept exactly as
        // passed in.
        this.percentDownloaded = percentDownloaded;
        this.bytesDownloaded = bytesDownloaded;
    }

    public float getPercentDownloaded() {
        return percentDownloaded;
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    @Override
    public String toString() {
        return "DownloadProgress{" +
            "percentDownloaded=" + percentDownloaded + "," +
            "bytesDownloaded=" + bytesDownloaded +
        "}";
    }
}
