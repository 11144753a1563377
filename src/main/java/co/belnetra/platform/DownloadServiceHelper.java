/*
 * Wraps the shared DownloadManager for one context. Pause, resume, start and requirements are sent
 * to DownloadService as commands, while the parallel-download limit is read and set on the manager
 * directly. A manager listener added at construction relays paused-state and requirement changes
 * to every conditions listener registered here. The download icon is a static field of the
 * service, so setting it through any helper affects the next notification the service builds.
 */
package co.belnetra.platform;

import android.content.Context;

import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.scheduler.Requirements;

import co.belnetra.platform.common.DownloadServiceConditionsChangedListener;
import co.belnetra.platform.common.DownloadServiceHelperInterface;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Controls the platform's DownloadService: pause, resume and requirements go to it as commands,
 * parallelism is set on the shared DownloadManager, whose pause and requirement changes reach the
 * conditions listeners.
 */
public class DownloadServiceHelper implements DownloadServiceHelperInterface {
    private final Context context;
    private final DownloadManager downloadManager;
    /**
     * Copy-on-write, so listeners can be added or removed while the manager's callbacks are
     * iterating over them.
     */
    private final CopyOnWriteArraySet<DownloadServiceConditionsChangedListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Package-private. Each instance adds its own listener to the shared manager, and that
     * listener stays attached for as long as the manager holds it.
     */
    DownloadServiceHelper(Context context) {
        this.context = context;
        downloadManager = DownloadUtil.getDownloadManager(context);
        downloadManager.addListener(new DownloadManager.Listener() {
            @Override
            public void onDownloadsPausedChanged(DownloadManager downloadManager, boolean downloadsPaused) {
                for (DownloadServiceConditionsChangedListener listener : listeners) {
                    listener.onDownloadsPausedChanged(downloadsPaused);
                }
            }

            @Override
            public void onRequirementsStateChanged(DownloadManager downloadManager, Requirements requirements, int notMetRequirements) {
                for (DownloadServiceConditionsChangedListener listener : listeners) {
                    // requirements.getRequirements() is the int flag set the manager asks for;
                    // notMetRequirements holds the subset of those flags not met now.
                    listener.onRequirementsStateChanged(requirements.getRequirements(), notMetRequirements);
                }
            }
        });
    }

    @Override
    public void pauseDownloads() {
        // The final false sends the command with a plain service start rather than a foreground
        // start.
        DownloadService.sendPauseDownloads(context, DownloadService.class, false);
    }

    @Override
    public void resumeDownloads() {
        DownloadService.sendResumeDownloads(context, DownloadService.class, false);
    }

    @Override
    public void setDownloadIcon(int iconId) {
        // Read by DownloadService when it builds its next progress notification.
        DownloadService.downloadIcon = iconId;
    }

    @Override
    public void start() {
        // Starts the service so it resumes the downloads the shared manager has kept.
        DownloadService.start(context, DownloadService.class);
    }

    @Override
    public void addConditionsChangedListener(DownloadServiceConditionsChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeConditionsChangedListener(DownloadServiceConditionsChangedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setMaxParallelDownloads(int parallelDownloads) {
        // Applied on the manager at once, without going through the service.
        downloadManager.setMaxParallelDownloads(parallelDownloads);
    }

    @Override
    public int getMaxParallelDownloads() {
        return downloadManager.getMaxParallelDownloads();
    }

    /**
     * @param requirements DownloadServiceRequirements flags, or-ed together.
     */
    @Override
    public void setRequirements(int requirements) {
        // The flags are wrapped unchanged in a Media3 Requirements object and sent to the service
        // as a command, with a plain service start.
        DownloadService.sendSetRequirements(context, DownloadService.class, new Requirements(requirements), false);
    }
}
