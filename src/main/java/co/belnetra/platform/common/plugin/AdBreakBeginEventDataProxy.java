/*
 * Converts between AdBreakBeginEventData and a JSON object whose single key "adBreak" is read and
 * written by AdBreakProxy.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.AdBreak;
import co.belnetra.platform.common.AdBreakBeginEventData;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdBreakBeginEventDataProxy {

    public static AdBreakBeginEventData fromJSON(JSONObject j) throws JSONException {

        try {
            AdBreak adBreak = AdBreakProxy.fromJSON(j.getJSONObject("adBreak"));

            return new AdBreakBeginEventData(adBreak);
        } catch (Throwable unusedException) {
            throw new JSONException(unusedException.getMessage());
        }
    }

    @SuppressWarnings("unused")
    public static JSONObject toJSON(AdBreakBeginEventData i) {

        JSONObject result = null;

        // If building the nested ad break throws, the error is swallowed and the still empty
        // object is returned, so the caller gets a result without "adBreak" rather than an
        // exception.
        try {
            result = new JSONObject();

            result.put("adBreak", AdBreakProxy.toJSON(i.getAdBreak()));

        } catch (Throwable unusedException) {
            // ignore
        }

        return result;
    }

}
