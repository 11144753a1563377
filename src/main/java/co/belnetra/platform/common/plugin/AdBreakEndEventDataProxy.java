/*
 * Converts between AdBreakEndEventData and a JSON object with one required key, "adBreak", whose
 * contents AdBreakProxy reads and writes.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.AdBreak;
import co.belnetra.platform.common.AdBreakEndEventData;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdBreakEndEventDataProxy {

    public static AdBreakEndEventData fromJSON(JSONObject j) throws JSONException {

        // A missing or non-object "adBreak", or any error from AdBreakProxy, reaches the caller as
        // a JSONException that keeps only the original message.
        try {
            AdBreak adBreak = AdBreakProxy.fromJSON(j.getJSONObject("adBreak"));

            return new AdBreakEndEventData(adBreak);
        } catch (Throwable unusedException) {
            throw new JSONException(unusedException.getMessage());
        }
    }

    @SuppressWarnings("unused")
    public static JSONObject toJSON(AdBreakEndEventData i) {

        JSONObject result = null;

        try {
            result = new JSONObject();

            result.put("adBreak", AdBreakProxy.toJSON(i.getAdBreak()));

        } catch (Throwable unusedException) {
            // ignore
        }

        return result;
    }

}
