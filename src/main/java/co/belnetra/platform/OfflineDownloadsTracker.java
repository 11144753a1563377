/*
 * Connects the Media3 download manager to the platform's offline-downloads API. Media3 download
 * records are turned into platform Download objects, with the state mapped and progress attached,
 * for both queries and events. Manager and service events are passed to a copy-on-write listener
 * set. addDownload builds a Media3 MediaItem on a private handler thread, setting the MIME type
 * and a Widevine DRM configuration that places the token according to the auth method, then passes
 * it to the download tracker. Per-download app metadata lives in a separate index, and every
 * access to it is serialized on that index's monitor.
 */
package co.belnetra.platform;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.Log;
import androidx.media3.database.DatabaseIOException;
import androidx.media3.database.DatabaseProvider;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.exoplayer.offline.DownloadCursor;
import androidx.media3.exoplayer.offline.DownloadIndex;
import androidx.media3.exoplayer.offline.DownloadManager;

import co.belnetra.platform.common.Download;
import co.belnetra.platform.common.DownloadProgress;
import co.belnetra.platform.common.DownloadState;
import co.belnetra.platform.common.DrmLicenseInfo;
import co.belnetra.platform.common.DrmLicenseRequestInfo;
import co.belnetra.platform.common.DrmLicenseRequestInfoCompletion;
import co.belnetra.platform.common.DrmLicenseRequestInfoDelegate;
import co.belnetra.platform.common.KeySystemId;
import co.belnetra.platform.common.MetadataOs;
import co.belnetra.platform.common.OfflineDownloadsListener;
import co.belnetra.platform.common.OfflineDownloadsMetadataEntry;
import co.belnetra.platform.common.OfflineDownloadsMetadataType;
import co.belnetra.platform.common.OfflineDownloadsTrackerInterface;
import co.belnetra.platform.common.PrepareDownloadCompletion;
import co.belnetra.platform.common.TrackOverrides;
import co.belnetra.platform.common.BelnetraError;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

public class OfflineDownloadsTracker implements OfflineDownloadsTrackerInterface {
    private static final String TAG = "OfflineDownloadsTracker";

    private final Context context;
    private final DownloadManager downloadManager;
    private final DownloadIndex downloadIndex;
    private final File downloadDirectory;
    private final DatabaseProvider databaseProvider;
    private final Handler handler;

    /**
     * Dispatch loops iterate a snapshot, so a listener added or removed during a callback or from
     * another thread causes no ConcurrentModificationException; adding the same listener twice
     * keeps one entry.
     */
    private final CopyOnWriteArraySet<OfflineDownloadsListener> listeners;

    /**
     * Every method here that touches this index first synchronizes on it, so metadata reads,
     * writes and deletes from different threads never overlap.
     */
    private final DefaultDownloadsAppMetadataIndex defaultDownloadsAppMetadataIndex;

    /**
     * Every tracker built adds its own forwarder to the DownloadManager and to the static
     * DownloadService.progressListeners, so each further instance delivers each event once more
     * through its own listener set.
     */
    OfflineDownloadsTracker(Context context) {
        this.context = context;
        downloadManager = DownloadUtil.getDownloadManager(context);
        downloadIndex = downloadManager.getDownloadIndex();
        databaseProvider = DownloadUtil.getDatabaseProvider(context);
        downloadDirectory = DownloadUtil.getDownloadDirectory(context);

        listeners = new CopyOnWriteArraySet<>();

        // The listener is registered once per tracker and forwards every DownloadManager event to
        // the platform listeners; progress, which is no DownloadManager event, comes from the
        // download service.
        DownloadManagerListener downloadManagerListener = new DownloadManagerListener();
        downloadManager.addListener(downloadManagerListener);
        // Progress reaches onDownloadProgress on whatever thread the service invokes this
        // reference.
        DownloadService.progressListeners.add(downloadManagerListener::onDownloadProgress);
        // addDownload posts to this thread, so building media items and asking the DRM delegate
        // run off the caller's thread, one request at a time in posting order.
        HandlerThread thread = new HandlerThread("BelnetraPlayer:OfflineDownloadsTracker");
        thread.start();
        handler = new Handler(thread.getLooper());

        // Separate database provider for the download metadata index
        StandaloneDatabaseProvider belnetraMetadataDatabaseProvider = new StandaloneDatabaseProvider(context);
        // The provider opens the same database file as the DownloadManager's; the metadata table
        // lives there beside the download index, each under its own version key.
        defaultDownloadsAppMetadataIndex = new DefaultDownloadsAppMetadataIndex(belnetraMetadataDatabaseProvider);
    }

    public void release() {
    }

    /**
     * Maps the seven Media3 state constants one to one; any other value, for example 99, logs an
     * error and yields UNKNOWN instead of throwing.
     */
    static DownloadState getFromExoDownloadState(int exoDownloadState) {
        return switch (exoDownloadState) {
            case androidx.media3.exoplayer.offline.Download.STATE_QUEUED -> DownloadState.QUEUED;
            case androidx.media3.exoplayer.offline.Download.STATE_STOPPED -> DownloadState.STOPPED;
            case androidx.media3.exoplayer.offline.Download.STATE_DOWNLOADING -> DownloadState.DOWNLOADING;
            case androidx.media3.exoplayer.offline.Download.STATE_COMPLETED -> DownloadState.COMPLETED;
            case androidx.media3.exoplayer.offline.Download.STATE_FAILED -> DownloadState.FAILED;
            case androidx.media3.exoplayer.offline.Download.STATE_REMOVING -> DownloadState.REMOVING;
            case androidx.media3.exoplayer.offline.Download.STATE_RESTARTING -> DownloadState.RESTARTING;
            default -> {
                Log.e(TAG, "Unknown download state:" + exoDownloadState);
                yield DownloadState.UNKNOWN;
            }
        };
    }

    @Override
    public ArrayList<Download> getAllDownloads() {
        var result = new ArrayList<Download>();
        // Try-with-resources closes the cursor even when reading fails; on IOException the
        // downloads read so far are returned, so the result is never null and may be partial or
        // empty.
        try (DownloadCursor loadedDownloads = downloadIndex.getDownloads()) {
            while (loadedDownloads.moveToNext()) {
                var d = loadedDownloads.getDownload();

                // When the total length is unknown, Media3 reports C.PERCENTAGE_UNSET, which is
                // passed through unchanged.
                var progress = new DownloadProgress(d.getPercentDownloaded(), d.getBytesDownloaded());

                result.add(new Download(d.request.id,
                        getFromExoDownloadState(d.state),
                        d.startTimeMs,
                        d.contentLength,
                        progress));
            }
        } catch (IOException e) {
            Log.w(TAG, "Failed to query downloads", e);
        }
        return result;
    }

    @Override
    public Download getDownload(String downloadId) {
        androidx.media3.exoplayer.offline.Download download;
       // Any exception, not only IOException, becomes null, so a failed read looks the same to
       // callers as an unknown id.
       try {
           download = downloadIndex.getDownload(downloadId);
       } catch (Exception ignored) {
           return null;
       }
        if (download == null) {
            return null;
        }

        var progress = new DownloadProgress(download.getPercentDownloaded(), download.getBytesDownloaded());

        return new Download(download.request.id, getFromExoDownloadState(download.state), download.startTimeMs, download.contentLength, progress);
    }

    @Override
    public void prepareDownloadWithCompletion(co.belnetra.platform.common.MediaItem mediaItem, PrepareDownloadCompletion completion) {
    }

    /**
     * Fills the caller's builder in place and leaves calling build() to the caller. Explicit DASH
     * and HLS types set the MIME type directly, while OTHER looks for a substring in the URI.
     */
    private static void buildExoMediaItem(MediaItem.Builder builder, co.belnetra.platform.common.MediaItem mediaItem, DrmLicenseRequestInfo drmLicenseRequestInfo) {
        final var uri = mediaItem.getUri();
        builder.setUri(uri);

        var mediaItemType = mediaItem.getType();
        switch (mediaItemType) {
            case DASH -> {
                builder.setMimeType(MimeTypes.APPLICATION_MPD);
                Log.d(TAG, "Will Download DASH Asset");
            }
            case HLS -> {
                builder.setMimeType(MimeTypes.APPLICATION_M3U8);
                Log.d(TAG, "Will Download HLS Asset");
            }
            case OTHER -> {
                if (uri.contains(".mpd")) {
                    builder.setMimeType(MimeTypes.APPLICATION_MPD);
                    Log.d(TAG, "Will Download DASH Asset (2)");
                } else if (uri.contains(".m3u8")) {
                    builder.setMimeType(MimeTypes.APPLICATION_M3U8);
                    Log.d(TAG, "Will Download HLS Asset (2)");
                } else {
                    Log.e(TAG, "buildMediaItem type unset");
                }
            }
            default -> Log.e(TAG, "buildMediaItem unknown type " + mediaItem);
        }

        // A DRM configuration is only added when the info and its license URI are both non-null; a
        // null URI leaves the item without DRM and also skips the warning below.
        if (drmLicenseRequestInfo != null) {
            String licenseRequestUri = drmLicenseRequestInfo.getLicenseRequestUri();
            if (licenseRequestUri != null) {
                // The key system is always Widevine, whatever the info or auth method.
                final UUID exoKeySystem = C.WIDEVINE_UUID;
                Map<String, String> headers = drmLicenseRequestInfo.getLicenseRequestHeaders();
                String authMethod = drmLicenseRequestInfo.getAuthMethod();
                String token = drmLicenseRequestInfo.getToken();
                // The headers are copied into a new mutable map before any auth method adds to it.
                // When there is no auth method, the info's own map is handed to the config
                // unchanged.
                if (authMethod != null) {
                    if (headers == null) {
                        headers = new HashMap<>();
                    } else {
                        headers = new HashMap<>(drmLicenseRequestInfo.getLicenseRequestHeaders());
                    }

                    // An auth method not listed here leaves the URI and the copied headers as they
                    // were.
                    switch (authMethod) {
                        case "irdeto" -> {
                            String irdetoToken = token;
                            Log.d(TAG, "Using irdeto authentication method with header Authorization");
                            // Only add the session parameter when the URL carries no token parameter
                            Uri uriLic = Uri.parse(licenseRequestUri);
                            String tokenQueryParameterValue = uriLic.getQueryParameter("token");
                            if (tokenQueryParameterValue == null) {
                                licenseRequestUri = uriLic
                                        .buildUpon()
                                        .appendQueryParameter("ls_session", irdetoToken)
                                        .build()
                                        .toString();
                            }
                        }
                        // The token goes into the URL as a "token" query parameter unless one is
                        // already present, in which case the existing value is kept.
                        case "vualto" -> {
                            String vualtoToken = token;
                            Uri uriLic = Uri.parse(licenseRequestUri);
                            String tokenQueryParameterValue = uriLic.getQueryParameter("token");
                            if (tokenQueryParameterValue == null) {
                                uriLic = uriLic
                                        .buildUpon()
                                        .appendQueryParameter("token", vualtoToken)
                                        .build();
                                licenseRequestUri = uriLic.toString();
                            }

                            // clearQuery drops every query parameter before logging, so the
                            // appended token does not reach the log.
                            Log.d(TAG, "Using vualto with request url:" + uriLic.buildUpon().clearQuery().build().toString());
                        }
                        // Unlike the other two methods, this one leaves the license URI untouched
                        // and carries the token only in a request header.
                        case "drmtoday" -> {
                            headers.put("x-dt-auth-token", token);
                            Log.d(TAG, "Using drmtoday authentication method with header x-dt-auth-token");
                        }
                    }
                }

                // The logged URL is stripped of its query, for the same reason as the vualto log
                // line.
                Log.d(TAG, "Using request URL " + Uri.parse(licenseRequestUri).buildUpon().clearQuery().build());
                final var drmConfigBuilder = new MediaItem.DrmConfiguration.Builder(exoKeySystem)
                        .setLicenseUri(licenseRequestUri);

                // Headers are only null here when there was no auth method and the info supplied
                // no headers.
                if (headers != null) {
                    Log.d(TAG, "Set DRM request headers" + headers.keySet().toString());
                    drmConfigBuilder.setLicenseRequestHeaders(headers);
                }

                builder.setDrmConfiguration(drmConfigBuilder.build());

                Log.d(TAG, "Have populated download request info for download");
            }
        } else {
            Log.w(TAG, "DRMLicenseRequestInfo is empty, will not set DRM configuration for download");
        }

    }

    @Override
    public void addDownload(String downloadId, co.belnetra.platform.common.MediaItem mediaItem, MetadataOs metadataOs, TrackOverrides trackOverrides,DrmLicenseRequestInfoDelegate drmLicenseRequestDelegate, ArrayList<String> languagesToDownload) {
        // Returns at once with no result. Listeners learn of preparation failures through
        // onPrepareError, and of later progress through the manager and service events.
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        var downloadTracker = DownloadUtil.getDownloadTracker(context);

                        var miBuilder = new MediaItem.Builder();

                        // Without a delegate, the item is built with no DRM configuration and the
                        // download starts immediately on the handler thread.
                        if (drmLicenseRequestDelegate == null) {
                            buildExoMediaItem(miBuilder, mediaItem, null);
                            var builtMi = miBuilder.build();

                            downloadTracker.startDownload(downloadId, builtMi, e -> onPrepareError(downloadId, e));
                        } else {
                            // The delegate is asked for Widevine info with a null second argument;
                            // the completion may run on the delegate's own thread, and it fills
                            // the builder captured here.
                            drmLicenseRequestDelegate.getDrmLicenseRequestInfo(KeySystemId.WIDEVINE, null, new DrmLicenseRequestInfoCompletion() {
                                @Override
                                public void onResult(DrmLicenseRequestInfo drmLicenseRequestInfo, BelnetraError belnetraError) {
                                    // On error the download is not started and no listener event
                                    // is sent; only this log line records it.
                                    if (belnetraError != null) {
                                        Log.e(TAG, "getDrmLicenseRequestInfo on error " + belnetraError);
                                        return;
                                    }

                                    buildExoMediaItem(miBuilder, mediaItem, drmLicenseRequestInfo);
                                    var builtMi = miBuilder.build();

                                    downloadTracker.startDownload(downloadId, builtMi, e -> onPrepareError(downloadId, e));
                                }
                            });
                        }

                    }
                });
    }

    @Override
    public void removeDownload(String downloadId) {
        // Removal is requested from the download service with the foreground flag false, and the
        // metadata is deleted right away without waiting for the media removal to finish.
        DownloadService.sendRemoveDownload(context, DownloadService.class, downloadId, false);

        synchronized (defaultDownloadsAppMetadataIndex) {
            try {
                defaultDownloadsAppMetadataIndex.deleteMetadatasForDownload(downloadId);
            } catch (DatabaseIOException e) {
                Log.e(TAG, "deleteMetadatasForDownload", e);
            }
        }
    }

    @Override
    public void removeAllDownloads() {
        // Removes every download through the service, then clears the whole metadata index under
        // its lock; the same order applies as in removeDownload.
        DownloadService.sendRemoveAllDownloads(context, DownloadService.class, false);

        synchronized (defaultDownloadsAppMetadataIndex) {
            try {
                defaultDownloadsAppMetadataIndex.deleteAll();
            } catch (DatabaseIOException e) {
                Log.e(TAG, "deleteMetadatasForDownload", e);
            }
        }
    }

    @Override
    public void addListener(OfflineDownloadsListener listener) {
        // A null listener throws NullPointerException here rather than failing later during
        // dispatch; removing a listener that was never added does nothing.
        listeners.add(Preconditions.checkNotNull(listener));
    }

    @Override
    public void removeListener(OfflineDownloadsListener listener) {
        listeners.remove(listener);
    }

    @Override
    public DrmLicenseInfo getDrmLicenseInfo(String downloadId) {
        Log.e(TAG, "TODO getDrmLicenseInfo");
        return null;
    }

    @Override
    public void renewLicenses(String downloadId) {
        Log.e(TAG, "TODO renewLicenses");
    }

    @Override
    public ArrayList<OfflineDownloadsMetadataEntry> listMetadataIdsForDownload(String downloadId) {
        // Unlike getAllDownloads, a database error here yields null rather than an empty list.
        synchronized (defaultDownloadsAppMetadataIndex) {
            try {
                return defaultDownloadsAppMetadataIndex.listMetadataIdsForDownload(downloadId);
            } catch (DatabaseIOException e) {
                Log.e(TAG, "listMetadataIdsForDownload", e);
            }
        }
        return null;
    }

    @Override
    public void addMetadataForDownload(String downloadId, String metadataId, OfflineDownloadsMetadataType type, String displayName, byte[] rawData) {
        synchronized (defaultDownloadsAppMetadataIndex) {
            try {
                defaultDownloadsAppMetadataIndex.addMetadataForDownload(downloadId, metadataId, type, displayName, rawData);
            } catch (DatabaseIOException e) {
                Log.e(TAG, "addMetadataForDownload", e);
            }
        }
    }

    @Override
    public byte[] getMetadataRawData(String downloadId, String metadataId) {
        // Stays null when the index read throws, so callers get null both on error and whenever
        // the index itself returns null.
        byte[] metadataRawData = null;
        synchronized (defaultDownloadsAppMetadataIndex) {
            try {
                metadataRawData = defaultDownloadsAppMetadataIndex.getMetadataRawData(downloadId, metadataId);
            } catch (DatabaseIOException e) {
                Log.e(TAG, "getMetadataRawData", e);
            }
        }
        return metadataRawData;
    }

    /**
     * A download whose media cannot be prepared never reaches the download service: it fails here,
     * with its error as the service's are reported.
     */
    private void onPrepareError(String downloadId, IOException e) {
        // The synthesized record uses the current time as its start time, C.LENGTH_UNSET (-1) as
        // its length and null progress. The error text is only the exception's class name, for
        // example "class java.io.IOException", because Class.toString adds the "class " prefix.
        var download = new Download(downloadId, DownloadState.FAILED, System.currentTimeMillis(), C.LENGTH_UNSET, null);
        for (OfflineDownloadsListener listener : listeners) {
            listener.onDownloadChanged(download, new BelnetraError(e.getClass().toString()));
        }
    }

    /**
     * Each callback builds a fresh platform Download from the Media3 record and passes it to every
     * listener in the current snapshot.
     */
    private class DownloadManagerListener implements DownloadManager.Listener {
        @Override
        public void onDownloadChanged(DownloadManager downloadManager, androidx.media3.exoplayer.offline.Download download, Exception e) {

            var progress = new DownloadProgress(download.getPercentDownloaded(), download.getBytesDownloaded());

            var coOfflineDownload = new Download(
                    download.request.id,
                    getFromExoDownloadState(download.state),
                    download.startTimeMs,
                    download.contentLength,
                    progress);
            // The error stays null on ordinary state changes; when Media3 passes an exception,
            // listeners receive only its class name, formatted as in onPrepareError.
            BelnetraError belnetraError = null;
            if (e != null) {
                belnetraError = new BelnetraError(e.getClass().toString());
            }
            for (OfflineDownloadsListener listener : listeners) {
                listener.onDownloadChanged(coOfflineDownload, belnetraError);
            }
        }

        @Override
        public void onDownloadRemoved(DownloadManager downloadManager, androidx.media3.exoplayer.offline.Download download) {
            // A removed download is reported with UNKNOWN state and null progress, whatever
            // Media3's state field holds.
            var coOfflineDownload = new Download(
                    download.request.id,
                    DownloadState.UNKNOWN,
                    download.startTimeMs,
                    download.contentLength,
                    null);

            for (OfflineDownloadsListener listener : listeners) {
                listener.onDownloadRemoved(coOfflineDownload, null);
            }
        }

        /**
         * Not a DownloadManager.Listener override, so the manager itself does not call it. It
         * builds the record the same way as onDownloadChanged, but has no error to pass on.
         */
        public void onDownloadContentLengthChanged(androidx.media3.exoplayer.offline.Download download) {
            var progress = new DownloadProgress(download.getPercentDownloaded(), download.getBytesDownloaded());

            var coOfflineDownload = new Download(
                    download.request.id,
                    getFromExoDownloadState(download.state),
                    download.startTimeMs,
                    download.contentLength,
                    progress);

            for (OfflineDownloadsListener listener : listeners) {
                listener.onDownloadContentLengthChanged(coOfflineDownload);
            }
        }

        /**
         * This is the method registered with DownloadService.progressListeners in the constructor;
         * it reports whatever percentage and byte count the passed record holds at that moment.
         */
        public void onDownloadProgress(androidx.media3.exoplayer.offline.Download download) {
            var progress = new DownloadProgress(download.getPercentDownloaded(), download.getBytesDownloaded());

            var coOfflineDownload = new Download(
                    download.request.id,
                    getFromExoDownloadState(download.state),
                    download.startTimeMs,
                    download.contentLength,
                    progress);

            for (OfflineDownloadsListener listener : listeners) {
                listener.onDownloadProgress(coOfflineDownload);
            }
        }
    }
}
