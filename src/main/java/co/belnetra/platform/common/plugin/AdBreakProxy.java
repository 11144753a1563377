/*
 * Converts an AdBreak to and from a JSON object whose "ads" array holds one object per AdUnit,
 * each converted by AdUnitProxy. The event and position proxies in this package reuse it for their
 * nested "adBreak" key.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.AdBreak;
import co.belnetra.platform.common.AdUnit;

import com.dorberel.djinni.JSONArrayIterator;
import com.dorberel.djinni.MapperIterator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdBreakProxy {

    public static AdBreak fromJSON(JSONObject j) throws JSONException {

        try {
            // The "ads" key must be present and must be an array. One element that AdUnitProxy
            // rejects fails the whole break with a JSONException.
            ArrayList<AdUnit> ads = MapperIterator.mapToArrayList(new JSONArrayIterator<JSONObject>(j.getJSONArray("ads")),  (v -> {
                return AdUnitProxy.fromJSON(v);
            }));

            return new AdBreak(ads);
        } catch (Throwable unusedException) {
            throw new JSONException(unusedException.getMessage());
        }
    }

    public static JSONObject toJSON(AdBreak i) {

        JSONObject result = null;

        try {
            result = new JSONObject();

            result.put("ads", new JSONArray(MapperIterator.mapToArrayList(i.getAds().iterator(),  (v -> {
                return AdUnitProxy.toJSON(v);
            }))));

        } catch (Throwable unusedException) {
            // ignore
        }

        return result;
    }

}
