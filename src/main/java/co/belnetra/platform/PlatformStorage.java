/*
 * Static holder that keeps the context given to initialize and lazily creates one
 * DownloadServiceHelper and one OfflineDownloadsTracker from it.
 */
package co.belnetra.platform;

import android.content.Context;

public class PlatformStorage {
    private static DownloadServiceHelper downloadServiceHelper;
    private static Context context;
    private static OfflineDownloadsTracker offlineDownloadsTracker;

    public static void initialize(Context context) {
        PlatformStorage.context = context;
    }

    /**
     * A getter called before initialize builds its object with a null context, and that object is
     * kept.
     */
    public static DownloadServiceHelper getDownloadServiceHelper() {
        if (downloadServiceHelper == null) {
            downloadServiceHelper = new DownloadServiceHelper(context);
        }
        return downloadServiceHelper;
    }

    public static OfflineDownloadsTracker getOfflineDownloadsTracker() {
        if (offlineDownloadsTracker == null) {
            offlineDownloadsTracker = new OfflineDownloadsTracker(context);
        }
        return offlineDownloadsTracker;
    }
}
