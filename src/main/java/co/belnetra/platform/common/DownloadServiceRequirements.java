package co.belnetra.platform.common;

/**
 * Download requirement values.
 */
public class DownloadServiceRequirements {
    /** Download requirement: Any network is available. */
    public static final int NETWORK = 1;

    /** Download requirement: Unmetered network is available. */
    public static final int NETWORK_UNMETERED = 2;

    /** Download requirement: Device is on the charger. */
    public static final int DEVICE_CHARGING = 8;

    /** Download requirement: Device storage isn't low. */
    public static final int DEVICE_STORAGE_NOT_LOW = 16;

    /** Download requirement: Device is idle. */
    public static final int DEVICE_IDLE = 4;

    /**
     * Instances carry no state. Only the int constants matter, as the values passed to
     * setRequirements and reported to listeners.
     */
    public DownloadServiceRequirements() {
    }

    @Override
    public String toString() {
        return "DownloadServiceRequirements{}";
    }
}
