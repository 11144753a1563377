/*
 * Keeps one instance of each download object for the whole process, each behind a lazy getter. The
 * download manager is built from the database provider, the cache in the downloads folder and the
 * HTTP data source factory from Platform. The tracker gets the same factory, and playback reads
 * downloaded data through a cache data source over the same cache. The synchronized getters share
 * the class lock, so nested calls such as getDownloadManager into getDownloadCache into
 * getDatabaseProvider take the lock again rather than wait for it.
 */
package co.belnetra.platform;

import android.content.Context;

import androidx.media3.common.util.Log;
import androidx.media3.database.DatabaseProvider;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.NoOpCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadRequest;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;

/**
 * Process-wide download objects: the database, the download cache and directory, the download
 * manager filling them and the tracker starting downloads. Each is built on first use with the
 * context of that call.
 */
public final class DownloadUtil {
    private static final String TAG = "DownloadUtil";
    private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";

    /**
     * Each field stays null until its getter first runs and is never replaced after that.
     */
    private static DatabaseProvider databaseProvider;
    private static File downloadDirectory;
    private static Cache downloadCache;
    private static DownloadManager downloadManager;
    private static DownloadTracker downloadTracker;

    private DownloadUtil() {
    }

    public static synchronized DatabaseProvider getDatabaseProvider(Context context) {
        if (databaseProvider == null) {
            databaseProvider = new StandaloneDatabaseProvider(context.getApplicationContext());
        }
        return databaseProvider;
    }

    public static synchronized File getDownloadDirectory(Context context) {
        if (downloadDirectory == null) {
            // getExternalFilesDir returns null when external storage is unavailable, and internal
            // files are used instead; the first answer is kept, so later calls never switch
            // folders.
            downloadDirectory = context.getExternalFilesDir(null);
            if (downloadDirectory == null) {
                downloadDirectory = context.getFilesDir();
            }
        }
        return downloadDirectory;
    }

    private static synchronized Cache getDownloadCache(Context context) {
        if (downloadCache == null) {
            // Downloads sit in a subfolder of that directory, such as <files dir>/downloads.
            File downloadContentDirectory = new File(getDownloadDirectory(context), DOWNLOAD_CONTENT_DIRECTORY);
            // NoOpCacheEvictor removes nothing, so downloaded media stays until it is removed on
            // purpose; SimpleCache allows one instance per folder, which this single field keeps
            // to.
            downloadCache = new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor(), getDatabaseProvider(context));
        }
        return downloadCache;
    }

    public static synchronized DownloadManager getDownloadManager(Context context) {
        if (downloadManager == null) {
            // Every part gets the application context, so the long-lived manager holds no
            // activity.
            Context applicationContext = context.getApplicationContext();
            downloadManager = new DownloadManager(
                    applicationContext,
                    getDatabaseProvider(applicationContext),
                    getDownloadCache(applicationContext),
                    Platform.getHttpDataSourceFactory(applicationContext),
                    Executors.newFixedThreadPool(6));
        }
        return downloadManager;
    }

    public static synchronized DownloadTracker getDownloadTracker(Context context) {
        if (downloadTracker == null) {
            downloadTracker = new DownloadTracker(context, Platform.getHttpDataSourceFactory(context.getApplicationContext()));
        }
        return downloadTracker;
    }

    /**
     * The request of the stored download with this id, or null when there is none.
     */
    public static DownloadRequest getDownloadTracker(Context context, String id) {
        try {
            // Reads the stored download index, creating the manager first if needed.
            Download download = getDownloadManager(context).getDownloadIndex().getDownload(id);
            return download != null ? download.request : null;
        } catch (IOException exception) {
            Log.e(TAG, "Unable to read download " + id, exception);
            return null;
        }
    }

    /**
     * Reads what the download cache holds and the rest from upstream; nothing is written to the
     * cache.
     */
    public static CacheDataSource.Factory buildReadOnlyCacheDataSource(Context context, DataSource.Factory upstreamFactory) {
        return new CacheDataSource.Factory()
                .setCache(getDownloadCache(context))
                .setUpstreamDataSourceFactory(upstreamFactory)
                .setCacheWriteDataSinkFactory(null)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }
}
