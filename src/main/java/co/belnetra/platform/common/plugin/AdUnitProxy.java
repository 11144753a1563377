/*
 * Converts an AdUnit to and from a JSON object with a required string "clickUrl", a required long
 * "durationMs" and an optional long "skipPositionMs". AdBreakProxy uses it for each element of
 * "ads".
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.AdUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdUnitProxy {

    public static AdUnit fromJSON(JSONObject j) throws JSONException {

        try {
            String clickUrl = j.getString("clickUrl");

            long durationMs = j.getLong("durationMs");

            // isNull is true both for an absent key and for a JSON null. On writing, a null Long
            // goes to put as an Object, which drops the key, so a unit with no skip position reads
            // back as null.
            java.lang.Long skipPositionMs = (j.isNull("skipPositionMs") ? null : j.getLong("skipPositionMs"));

            return new AdUnit(clickUrl, durationMs, skipPositionMs);
        } catch (Throwable unusedException) {
            throw new JSONException(unusedException.getMessage());
        }
    }

    public static JSONObject toJSON(AdUnit i) {

        JSONObject result = null;

        try {
            result = new JSONObject();

            result.put("clickUrl", i.getClickUrl());

            result.put("durationMs", i.getDurationMs());

            result.put("skipPositionMs", i.getSkipPositionMs());

        } catch (Throwable unusedException) {
            // ignore
        }

        return result;
    }

}
