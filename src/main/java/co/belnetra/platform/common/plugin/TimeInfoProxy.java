/*
 * Converts a TimeInfo to and from JSON. isLive, position and duration are required. seekRange,
 * presentationStartTime and adUnitInAdBreak are optional, and a missing key or a JSON null on
 * either side means null. The nested ad unit is converted through AdUnitInAdBreakProxy.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.AdUnitInAdBreak;
import co.belnetra.platform.common.TimeInfo;

import com.dorberel.djinni.JSONArrayIterator;
import com.dorberel.djinni.MapperIterator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TimeInfoProxy {
    public static TimeInfo fromJSON(final JSONObject obj) throws JSONException {
        try {
            boolean isLive;
            isLive = obj.getBoolean("isLive");
            long position;
            position = obj.getLong("position");
            long duration;
            duration = obj.getLong("duration");
            ArrayList<Long> seekRange;
            // Each element is truncated with longValue, so [0, 3600000.7] becomes [0L, 3600000L].
            seekRange = (obj.isNull("seekRange") ? null : MapperIterator.mapToArrayList(new JSONArrayIterator<Number>(obj.getJSONArray("seekRange")), (Number v)->v.longValue()));
            Long presentationStartTime;
            presentationStartTime = (obj.isNull("presentationStartTime") ? null : Long.valueOf(obj.getLong("presentationStartTime")));
            AdUnitInAdBreak adUnitInAdBreak;
            adUnitInAdBreak = (obj.isNull("adUnitInAdBreak") ? null : AdUnitInAdBreakProxy.fromJSON(obj.getJSONObject("adUnitInAdBreak")));
            return new TimeInfo(isLive, position, duration, seekRange, presentationStartTime, adUnitInAdBreak);
        } catch(Throwable t) {
            // A missing required key, a wrong type or a failure in the nested proxy all come out
            // as one JSONException carrying the original message.
            throw new JSONException(t.getMessage());
        }
    }

    public static JSONObject toJSON(final TimeInfo obj) {
        JSONObject ret = null;
        try {
            ret = new JSONObject();
            ret.put("isLive", obj.getIsLive());
            ret.put("position", obj.getPosition());
            ret.put("duration", obj.getDuration());
            // On Android's org.json, putting null removes the key, so a null seekRange leaves it
            // out and fromJSON reads it back as null.
            ret.put("seekRange", obj.getSeekRange() == null ? null : new JSONArray(obj.getSeekRange()));
            ret.put("presentationStartTime", obj.getPresentationStartTime());
            ret.put("adUnitInAdBreak", obj.getAdUnitInAdBreak() == null ? null : AdUnitInAdBreakProxy.toJSON(obj.getAdUnitInAdBreak()));
        } catch(Throwable t) {
        }
        // Failures are swallowed, so the caller may get an object that lacks the keys after the
        // failing step.
        return ret;
    }
}
