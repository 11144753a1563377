/*
 * Maps each of the eight DownloadState constants to the string spelled exactly like its name, and
 * back. The two methods are exact inverses for those eight values.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.DownloadState;

import org.json.JSONException;

public class DownloadStateProxy {

    /**
     * Matching is case-sensitive and exact. An input of "queued" or null matches no branch and
     * ends in the RuntimeException below, not a JSONException.
     */
    public static DownloadState fromJSON(String input) throws JSONException {
        if (("QUEUED").equals(input)) {
            return DownloadState.QUEUED;
        } else if (("STOPPED").equals(input)) {
            return DownloadState.STOPPED;
        } else if (("DOWNLOADING").equals(input)) {
            return DownloadState.DOWNLOADING;
        } else if (("COMPLETED").equals(input)) {
            return DownloadState.COMPLETED;
        } else if (("FAILED").equals(input)) {
            return DownloadState.FAILED;
        } else if (("REMOVING").equals(input)) {
            return DownloadState.REMOVING;
        } else if (("RESTARTING").equals(input)) {
            return DownloadState.RESTARTING;
        } else if (("UNKNOWN").equals(input)) {
            return DownloadState.UNKNOWN;
        }
        throw new RuntimeException("invalid value " + input + " for DownloadState");
    }

    public static String toJSON(DownloadState input) {
        // A null input makes the switch throw NullPointerException before any case is tested.
        switch (input) {
            case QUEUED:
                return "QUEUED";
            case STOPPED:
                return "STOPPED";
            case DOWNLOADING:
                return "DOWNLOADING";
            case COMPLETED:
                return "COMPLETED";
            case FAILED:
                return "FAILED";
            case REMOVING:
                return "REMOVING";
            case RESTARTING:
                return "RESTARTING";
            case UNKNOWN:
                return "UNKNOWN";
        }
        // Reached only by a constant that is not listed above, so adding a constant to
        // DownloadState without a case here makes toJSON throw for it.
        throw new RuntimeException("invalid value for DownloadState");
    }
}
