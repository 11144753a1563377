/*
 * Converts SeekingEvent to and from a JSONObject with from, to, speed and isBackToLive. All four
 * keys are required when reading.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.SeekingEvent;

import org.json.JSONException;
import org.json.JSONObject;

public final class SeekingEventProxy {
    public static SeekingEvent fromJSON(JSONObject json) throws JSONException {
        try {
            // from and to are read as long, so values beyond the int range are kept. getLong
            // truncates a fractional number.
            long _from = json.getLong("from");
            long _to = json.getLong("to");
            double _speed = json.getDouble("speed");
            boolean _isBackToLive = json.getBoolean("isBackToLive");
            return new SeekingEvent(_from, _to, _speed, _isBackToLive);
        } catch (Throwable t) {
            throw new JSONException(t.getMessage());
        }
    }

    public static JSONObject toJSON(SeekingEvent value) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("from", value.getFrom());
            json.put("to", value.getTo());
            json.put("speed", value.getSpeed());
            // The boolean is written as JSON true or false, which getBoolean reads back directly.
            json.put("isBackToLive", value.getIsBackToLive());
        } catch (Throwable t) {
        }
        return json;
    }
}
