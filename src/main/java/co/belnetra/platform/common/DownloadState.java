package co.belnetra.platform.common;

/**
 * States of a download.
 */
public enum DownloadState {
    /** Waiting for the download to start. */
    QUEUED,

    /** Stopped. */
    STOPPED,

    /** Actively being downloaded. */
    DOWNLOADING,

    /** Successfully completed. */
    COMPLETED,

    /** Failed. */
    FAILED,

    /** Busy removing downloaded data. */
    REMOVING,

    /** Busy restarting the download. */
    RESTARTING,

    /** An unknown state. */
    UNKNOWN;
}
