/*
 * Converts between AdBeginEventData and a JSON object holding a nested "adBreak" object and an
 * integer "adUnitIndex", and hands the ad break itself to AdBreakProxy.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.AdBeginEventData;
import co.belnetra.platform.common.AdBreak;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdBeginEventDataProxy {

    public static AdBeginEventData fromJSON(JSONObject j) throws JSONException {

        // Both keys are required. A missing key, a value of the wrong type or any failure inside
        // AdBreakProxy is rethrown as a JSONException that carries only the original message.
        try {
            AdBreak adBreak = AdBreakProxy.fromJSON(j.getJSONObject("adBreak"));

            int adUnitIndex = j.getInt("adUnitIndex");

            return new AdBeginEventData(adBreak, adUnitIndex);
        } catch (Throwable unusedException) {
            throw new JSONException(unusedException.getMessage());
        }
    }

    @SuppressWarnings("unused")
    public static JSONObject toJSON(AdBeginEventData i) {

        JSONObject result = null;

        try {
            result = new JSONObject();

            result.put("adBreak", AdBreakProxy.toJSON(i.getAdBreak()));

            result.put("adUnitIndex", i.getAdUnitIndex());

        } catch (Throwable unusedException) {
            // ignore
        }

        return result;
    }

}
