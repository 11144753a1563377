/*
 * Converts between AdBreakWithStartPosition and a JSON object that pairs a nested "adBreak",
 * handled by AdBreakProxy, with a long "startPositionMs".
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.AdBreak;
import co.belnetra.platform.common.AdBreakWithStartPosition;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdBreakWithStartPositionProxy {

    public static AdBreakWithStartPosition fromJSON(JSONObject j) throws JSONException {

        // The ad break is read before the start position, so when both are bad the error reported
        // is the one about "adBreak". Either failure becomes a JSONException that keeps only the
        // message.
        try {
            AdBreak adBreak = AdBreakProxy.fromJSON(j.getJSONObject("adBreak"));

            long startPositionMs = j.getLong("startPositionMs");

            return new AdBreakWithStartPosition(adBreak, startPositionMs);
        } catch (Throwable unusedException) {
            throw new JSONException(unusedException.getMessage());
        }
    }

    @SuppressWarnings("unused")
    public static JSONObject toJSON(AdBreakWithStartPosition i) {

        JSONObject result = null;

        try {
            result = new JSONObject();

            result.put("adBreak", AdBreakProxy.toJSON(i.getAdBreak()));

            result.put("startPositionMs", i.getStartPositionMs());

        } catch (Throwable unusedException) {
            // ignore
        }

        return result;
    }

}
