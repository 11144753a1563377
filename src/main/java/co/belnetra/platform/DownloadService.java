package co.belnetra.platform;

import android.app.Notification;

import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadNotificationHelper;
import androidx.media3.exoplayer.scheduler.Scheduler;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

/**
 * The platform's download service: runs the shared DownloadManager in the foreground while
 * downloads are in progress, with a progress notification in the download icon.
 */
public class DownloadService extends androidx.media3.exoplayer.offline.DownloadService {
    private static final int FOREGROUND_NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "download_channel";

    /** The notification icon; DownloadServiceHelper.setDownloadIcon sets it. */
    static int downloadIcon = android.R.drawable.stat_sys_download;

    /** Told of each running download at every notification update, that is of its progress. */
    static final Set<Consumer<Download>> progressListeners = new CopyOnWriteArraySet<>();

    private DownloadNotificationHelper notificationHelper;

    public DownloadService() {
        super(FOREGROUND_NOTIFICATION_ID, DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL, CHANNEL_ID,
                R.string.exo_download_notification_channel_name, /* channelDescriptionResourceId= */ 0);
    }

    @Override
    protected DownloadManager getDownloadManager() {
        return DownloadUtil.getDownloadManager(this);
    }

    /**
     * Without a scheduler the service restarts when requirements are met while the process lives;
     * otherwise DownloadServiceHelper.start at the next launch resumes the downloads.
     */
    @Override
    protected Scheduler getScheduler() {
        return null;
    }

    @Override
    protected Notification getForegroundNotification(List<Download> downloads, int notMetRequirements) {
        for (Download download : downloads) {
            if (download.state == Download.STATE_DOWNLOADING) {
                for (Consumer<Download> listener : progressListeners) {
                    listener.accept(download);
                }
            }
        }
        if (notificationHelper == null) {
            notificationHelper = new DownloadNotificationHelper(this, CHANNEL_ID);
        }
        return notificationHelper.buildProgressNotification(this, downloadIcon, null, null, downloads, notMetRequirements);
    }
}
