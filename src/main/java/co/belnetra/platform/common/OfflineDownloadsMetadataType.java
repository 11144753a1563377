/*
 * Kinds of data attachable to a download through addMetadataForDownload.
 */
package co.belnetra.platform.common;

public enum OfflineDownloadsMetadataType {
    BLOB,
    IMAGE,
    LICENSE,
    STRING,
    JSON,
}
