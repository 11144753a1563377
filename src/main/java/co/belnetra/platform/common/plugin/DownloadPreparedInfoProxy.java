/*
 * Converts DownloadPreparedInfo to and from a JSON object that holds a nested "tracks" object,
 * handled by TracksProxy, and a long "durationMs".
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.DownloadPreparedInfo;
import co.belnetra.platform.common.Tracks;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadPreparedInfoProxy {

    public static DownloadPreparedInfo fromJSON(JSONObject j) throws JSONException {

        try {
            // The tracks are read first and are required. If TracksProxy or getLong fails, the
            // error comes out as a JSONException that keeps only the original message.
            Tracks tracks = TracksProxy.fromJSON(j.getJSONObject("tracks"));

            long durationMs = j.getLong("durationMs");

            return new DownloadPreparedInfo(tracks, durationMs);
        } catch (Throwable unusedException) {
            throw new JSONException(unusedException.getMessage());
        }
    }

    public static JSONObject toJSON(DownloadPreparedInfo i) {

        JSONObject result = null;

        try {
            result = new JSONObject();

            result.put("tracks", TracksProxy.toJSON(i.getTracks()));

            result.put("durationMs", i.getDurationMs());

        } catch (Throwable unusedException) {
            // ignore
        }

        return result;
    }

}
