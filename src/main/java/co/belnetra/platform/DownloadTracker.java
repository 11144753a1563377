package co.belnetra.platform;

import android.content.Context;

import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.Log;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.OfflineLicenseHelper;
import androidx.media3.exoplayer.offline.DownloadHelper;
import androidx.media3.exoplayer.offline.DownloadRequest;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Turns media items into download requests for the download service. Adaptive media is prepared
 * first to learn its tracks; protected media then gets its offline licence, whose key set id the
 * request keeps for playback without a network.
 */
public class DownloadTracker {
    private static final String TAG = "DownloadTracker";

    private final Context context;
    private final DataSource.Factory httpDataSourceFactory;
    // Licence requests block, so they run apart from the thread that prepared the media.
    private final Executor licenseExecutor = Executors.newSingleThreadExecutor();

    DownloadTracker(Context context, DataSource.Factory httpDataSourceFactory) {
        this.context = context.getApplicationContext();
        this.httpDataSourceFactory = httpDataSourceFactory;
    }

    /**
     * Prepares the media and hands the request to the download service. A media item that cannot
     * be prepared is not downloaded: its error goes to onPrepareError.
     */
    public void startDownload(String id, MediaItem mediaItem, Consumer<IOException> onPrepareError) {
        DownloadHelper downloadHelper = DownloadHelper.forMediaItem(context, mediaItem, new DefaultRenderersFactory(context), httpDataSourceFactory);
        downloadHelper.prepare(new DownloadHelper.Callback() {
            @Override
            public void onPrepared(DownloadHelper helper, boolean tracksInfoAvailable) {
                MediaItem.DrmConfiguration drmConfiguration = mediaItem.localConfiguration.drmConfiguration;
                Format format = drmConfiguration != null && tracksInfoAvailable ? getFirstFormatWithDrmInitData(helper) : null;
                DownloadRequest request = helper.getDownloadRequest(id, null);
                helper.release();
                licenseExecutor.execute(() -> {
                    DownloadRequest licensedRequest = request;
                    if (format != null) {
                        OfflineLicenseHelper licenseHelper = OfflineLicenseHelper.newWidevineInstance(drmConfiguration, httpDataSourceFactory, new DrmSessionEventListener.EventDispatcher());
                        try {
                            licensedRequest = request.copyWithKeySetId(licenseHelper.downloadLicense(format));
                        } catch (DrmSession.DrmSessionException e) {
                            Log.e(TAG, "Unable to download the offline licence of " + id, e);
                            return;
                        } finally {
                            licenseHelper.release();
                        }
                    }
                    DownloadService.sendAddDownload(context, DownloadService.class, licensedRequest, false);
                });
            }

            @Override
            public void onPrepareError(DownloadHelper helper, IOException e) {
                Log.e(TAG, "Unable to prepare download " + id, e);
                helper.release();
                onPrepareError.accept(e);
            }
        });
    }

    private static Format getFirstFormatWithDrmInitData(DownloadHelper helper) {
        for (int period = 0; period < helper.getPeriodCount(); period++) {
            for (Tracks.Group group : helper.getTracks(period).getGroups()) {
                for (int track = 0; track < group.length; track++) {
                    if (group.getTrackFormat(track).drmInitData != null) {
                        return group.getTrackFormat(track);
                    }
                }
            }
        }
        return null;
    }
}
