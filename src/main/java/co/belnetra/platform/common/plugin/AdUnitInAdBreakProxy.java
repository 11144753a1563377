/*
 * Converts between AdUnitInAdBreak and a JSON object that carries a nested "adBreak", read and
 * written by AdBreakProxy, plus an int "adUnitIndex".
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.AdBreak;
import co.belnetra.platform.common.AdUnitInAdBreak;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdUnitInAdBreakProxy {

    public static AdUnitInAdBreak fromJSON(JSONObject j) throws JSONException {

        try {
            // Both keys must be present. getJSONObject and getInt throw for a missing key or a
            // value of the wrong type, and any such failure comes back as a JSONException with the
            // original message.
            AdBreak adBreak = AdBreakProxy.fromJSON(j.getJSONObject("adBreak"));

            int adUnitIndex = j.getInt("adUnitIndex");

            return new AdUnitInAdBreak(adBreak, adUnitIndex);
        } catch (Throwable unusedException) {
            throw new JSONException(unusedException.getMessage());
        }
    }

    public static JSONObject toJSON(AdUnitInAdBreak i) {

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
