/*
 * Converts DownloadProgress to and from a JSON object with a numeric "percentDownloaded" and a
 * long "bytesDownloaded". DownloadProxy uses it for its nested "downloadProgress" key.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.DownloadProgress;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadProgressProxy {

    public static DownloadProgress fromJSON(JSONObject j) throws JSONException {

        try {
            // The double is narrowed to float, so only about seven significant digits survive; for
            // example, 12.3456789 comes back as 12.345679.
            float percentDownloaded = (float) j.getDouble("percentDownloaded");

            long bytesDownloaded = j.getLong("bytesDownloaded");

            return new DownloadProgress(percentDownloaded, bytesDownloaded);
        } catch (Throwable unusedException) {
            throw new JSONException(unusedException.getMessage());
        }
    }

    public static JSONObject toJSON(DownloadProgress i) {

        JSONObject result = null;

        try {
            result = new JSONObject();

            result.put("percentDownloaded", i.getPercentDownloaded());

            result.put("bytesDownloaded", i.getBytesDownloaded());

        } catch (Throwable unusedException) {
            // ignore
        }

        return result;
    }

}
