/*
 * Contract for a store of metadata entries grouped by download, where each entry is addressed by a
 * download id plus a metadata id; every operation may fail with a DatabaseIOException from the
 * media3 database layer.
 */
package co.belnetra.platform;

import androidx.media3.database.DatabaseIOException;

import co.belnetra.platform.common.OfflineDownloadsMetadataEntry;
import co.belnetra.platform.common.OfflineDownloadsMetadataType;

import java.util.ArrayList;

public interface WritableDownloadsAppMetadataIndex {
    public void deleteMetadatasForDownload(String downloadId) throws DatabaseIOException;

    public void deleteAll() throws DatabaseIOException;

    /**
     * Stores one entry, carrying its type, source URL and raw bytes, under the given download and
     * metadata ids.
     */
    public void addMetadataForDownload(String downloadId, String metadataId, OfflineDownloadsMetadataType metadataType, String metadataUrl, byte[] metadataRawData) throws DatabaseIOException;

    public byte[] getMetadataRawData(String downloadId, String metadataId) throws DatabaseIOException;

    public ArrayList<OfflineDownloadsMetadataEntry> listMetadataIdsForDownload(String downloadId) throws DatabaseIOException;
}
