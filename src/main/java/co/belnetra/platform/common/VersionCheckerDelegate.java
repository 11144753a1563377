package co.belnetra.platform.common;

/** Delegate reporting version result. */
public interface VersionCheckerDelegate {
    /**
     * Reports an available update with its message, its major and minor versions as ints, and the
     * app path.
     */
    public void applicationUpdateAvailable(
        String update_message,
        int major_app_version,
        int minor_app_version,
        String app_path);

    /** There are no new updates to report. */
    public void noUpdateAvailable();
}
