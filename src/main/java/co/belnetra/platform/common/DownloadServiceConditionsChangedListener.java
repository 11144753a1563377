package co.belnetra.platform.common;

/**
 * Listener for changes in the conditions that affect whether downloads are allowed to progress.
 */
public interface DownloadServiceConditionsChangedListener {
    /**
     * Called when the paused state of downloads changes.
     *
     * @param downloadsPaused Whether downloads are now paused.
     */
    void onDownloadsPausedChanged(boolean downloadsPaused);

    /**
     * Called when the state of the download requirements changes.
     * <p>
     * Requirements are configured via
     * {@link DownloadServiceHelperInterface#setRequirements(int)}.
     * */
    void onRequirementsStateChanged(int currentRequirements, int requirementsNotMet);
}
