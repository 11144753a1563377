/*
 * Converts between AdEndEventData and a JSON object with a nested "adBreak", handled by
 * AdBreakProxy, and an int "adUnitIndex".
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.AdBreak;
import co.belnetra.platform.common.AdEndEventData;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdEndEventDataProxy {

    public static AdEndEventData fromJSON(JSONObject j) throws JSONException {

        try {
            AdBreak adBreak = AdBreakProxy.fromJSON(j.getJSONObject("adBreak"));

            int adUnitIndex = j.getInt("adUnitIndex");

            return new AdEndEventData(adBreak, adUnitIndex);
        } catch (Throwable unusedException) {
            throw new JSONException(unusedException.getMessage());
        }
    }

    @SuppressWarnings("unused")
    public static JSONObject toJSON(AdEndEventData i) {

        JSONObject result = null;

        try {
            result = new JSONObject();

            result.put("adBreak", AdBreakProxy.toJSON(i.getAdBreak()));

            // The index is written as given and nothing here checks it against the number of units
            // in the ad break: index 3 with two ads is written unchanged.
            result.put("adUnitIndex", i.getAdUnitIndex());

        } catch (Throwable unusedException) {
            // ignore
        }

        return result;
    }

}
