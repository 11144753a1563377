/*
 * Carries one media segment: its URL, sequence number, start and duration as microsecond longs,
 * MIME type and raw bytes, all fixed at construction. Getters return the stored values, and
 * toString describes them.
 */
package co.belnetra.platform.common;

public class HlsMediaSegment {

public HlsMediaSegment(
        final String url,
        final long mediaSequence,
        final long beginUs,
        final long durationUs,
        final String mimeType,
        final byte[] data) {
    this.url = url;
    this.mediaSequence = mediaSequence;
    this.beginUs = beginUs;
    this.durationUs = durationUs;
    this.mimeType = mimeType;
    // The array is stored by reference, and getData returns that same array. A write by any holder
    // therefore changes this segment's payload.
    this.data = data;
}

    final String url;

    public String getUrl() {
        return this.url;
    }
    final long mediaSequence;

    public long getMediaSequence() {
        return this.mediaSequence;
    }
    final long beginUs;

    public long getBeginUs() {
        return this.beginUs;
    }
    final long durationUs;

    public long getDurationUs() {
        return this.durationUs;
    }
    final String mimeType;

    public String getMimeType() {
        return this.mimeType;
    }
    final byte[] data;

    public byte[] getData() {
        return this.data;
    }

    @Override
    public String toString() {
        // Concatenating a byte[] yields its type-and-hash text, so the payload bytes never appear
        // in this output.
        return "HlsMediaSegment" + "{"
                + "url=" + this.url
                + "," + "mediaSequence=" + this.mediaSequence
                + "," + "beginUs=" + this.beginUs
                + "," + "durationUs=" + this.durationUs
                + "," + "mimeType=" + this.mimeType
                + "," + "data=" + this.data
                + "}";
    }
}
