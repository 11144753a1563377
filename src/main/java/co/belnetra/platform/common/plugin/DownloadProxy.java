/*
 * Converts a Download to and from a JSON object. It reads a string "id", a "state" string mapped
 * through DownloadStateProxy, the longs "startTimeMs" and "contentLength", and a nested
 * "downloadProgress" handled by DownloadProgressProxy. All five keys are required when reading.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.Download;
import co.belnetra.platform.common.DownloadProgress;
import co.belnetra.platform.common.DownloadState;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadProxy {

    public static Download fromJSON(JSONObject j) throws JSONException {

        try {
            String id = j.getString("id");

            // The state is stored as a string, which DownloadStateProxy turns into a DownloadState
            // here and back into a string in toJSON.
            DownloadState state = DownloadStateProxy.fromJSON(j.getString("state"));

            long startTimeMs = j.getLong("startTimeMs");

            long contentLength = j.getLong("contentLength");

            DownloadProgress downloadProgress = DownloadProgressProxy.fromJSON(j.getJSONObject("downloadProgress"));

            return new Download(id, state, startTimeMs, contentLength, downloadProgress);
        } catch (Throwable unusedException) {
            throw new JSONException(unusedException.getMessage());
        }
    }

    public static JSONObject toJSON(Download i) {

        JSONObject result = null;

        try {
            result = new JSONObject();

            result.put("id", i.getId());

            result.put("state", DownloadStateProxy.toJSON(i.getState()));

            result.put("startTimeMs", i.getStartTimeMs());

            result.put("contentLength", i.getContentLength());

            // If this step throws, the exception is swallowed and the object is still returned
            // with the id, state and times written above but no "downloadProgress".
            result.put("downloadProgress", DownloadProgressProxy.toJSON(i.getDownloadProgress()));

        } catch (Throwable unusedException) {
            // ignore
        }

        return result;
    }

}
