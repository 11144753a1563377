package co.belnetra.platform.common;

/**
 * Interface for a class to help with starting and managing listeners for the download service.
 */
public interface DownloadServiceHelperInterface {

    /** Pause downloads. */
    void pauseDownloads();

    /** Resume downloads. */
    void resumeDownloads();

    /** Set download notification icon. */
    void setDownloadIcon(int iconId);

    /** Start the download service. */
    void start();

    /**
     * Add a listener that will be notified when conditions that affect whether downloads are
     * allowed to progress are changed.
     */
    void addConditionsChangedListener(DownloadServiceConditionsChangedListener listener);

    /** Remove a previously added listener. */
    void removeConditionsChangedListener(DownloadServiceConditionsChangedListener listener);

    /** Set the maximum number of parallel downloads. */
    void setMaxParallelDownloads(int parallelDownloads);

    /** Get the maximum number of parallel downloads. */
    int getMaxParallelDownloads();

    /**
     * Set the {@link DownloadServiceRequirements} that need to be met to start and continue
     * downloads.
     * */
    void setRequirements(int requirements);
}
