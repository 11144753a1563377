/*
 * Tracks offline downloads keyed by a caller-chosen string id. A caller prepares an item, then
 * adds a download under an id with its metadata, track overrides, DRM request delegate and tags.
 * Afterwards it can query, remove, renew licenses, or attach and read metadata by that same id.
 * Listeners are added and removed as OfflineDownloadsListener objects.
 */
package co.belnetra.platform.common;

import java.util.ArrayList;

public interface OfflineDownloadsTrackerInterface {

    void addListener(OfflineDownloadsListener listener);

    void removeListener(OfflineDownloadsListener listener);

    Download getDownload(String downloadId);

    /**
     * Returns nothing directly; the outcome comes back through the completion object.
     */
    void prepareDownloadWithCompletion(MediaItem item,
            PrepareDownloadCompletion completion);

    void addDownload(String downloadId,
            MediaItem media,
            MetadataOs metadata,
            TrackOverrides trackOverrides,
            DrmLicenseRequestInfoDelegate drmLicenseRequestInfo,
            ArrayList<String> tagsForImmediateFeedback);

    void removeDownload(String downloadId);

    void removeAllDownloads();

    ArrayList<Download> getAllDownloads();

    DrmLicenseInfo getDrmLicenseInfo(String downloadId);

    void renewLicenses(String downloadId);

    /**
     * metadataId is the key that getMetadataRawData and listMetadataIdsForDownload later use. The
     * blob is stored together with its type and extraInfo.
     */
    void addMetadataForDownload(String downloadId,
            String metadataId,
            OfflineDownloadsMetadataType type,
            String extraInfo,
            byte[] blob);

    ArrayList<OfflineDownloadsMetadataEntry> listMetadataIdsForDownload(
            String downloadId);

    byte[] getMetadataRawData(String downloadId,
            String metadataId);
}
