package co.belnetra.platform.common;

/**
 * The change and removal callbacks also pass a BelnetraError along with the download.
 */
public interface OfflineDownloadsListener {

    void onDownloadProgress(Download download);

    void onDownloadContentLengthChanged(Download download);

    void onDownloadChanged(Download download, BelnetraError error);

    void onDownloadRemoved(Download download, BelnetraError error);
}
