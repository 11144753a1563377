/*
 * Describes one metadata item of a download by id, type and an extra-info string, as
 * listMetadataIdsForDownload returns it. No payload bytes are held here. They are fetched through
 * getMetadataRawData with the download id and this id.
 */
package co.belnetra.platform.common;

public class OfflineDownloadsMetadataEntry {

public OfflineDownloadsMetadataEntry(
        final String id,
        final OfflineDownloadsMetadataType type,
        final String extraInfo) {
    this.id = id;
    this.type = type;
    this.extraInfo = extraInfo;
}

    final String id;

    public String getId() {
        return this.id;
    }
    final OfflineDownloadsMetadataType type;

    public OfflineDownloadsMetadataType getType() {
        return this.type;
    }
    final String extraInfo;

    public String getExtraInfo() {
        return this.extraInfo;
    }

    @Override
    public String toString() {
        return "OfflineDownloadsMetadataEntry" + "{"
                + "id=" + this.id
                + "," + "type=" + this.type
                + "," + "extraInfo=" + this.extraInfo
                + "}";
    }
}
