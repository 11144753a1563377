/*
 * Pairs a title with artwork bytes, kept by reference with no checks. toString shows only the
 * array's identity text, not the artwork.
 */
package co.belnetra.platform.common;

public class MetadataOs {

public MetadataOs(
        final String title,
        final byte[] artworkData) {
    this.title = title;
    this.artworkData = artworkData;
}

    final String title;

    public String getTitle() {
        return this.title;
    }
    final byte[] artworkData;

    public byte[] getArtworkData() {
        return this.artworkData;
    }

    @Override
    public String toString() {
        return "MetadataOs" + "{"
                + "title=" + this.title
                + "," + "artworkData=" + this.artworkData
                + "}";
    }
}
