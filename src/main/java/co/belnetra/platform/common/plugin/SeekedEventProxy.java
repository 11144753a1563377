/*
 * Converts SeekedEvent to and from a JSONObject that holds a single speed number.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.SeekedEvent;

import org.json.JSONException;
import org.json.JSONObject;

public final class SeekedEventProxy {
    public static SeekedEvent fromJSON(JSONObject json) throws JSONException {
        try {
            // A missing or non-numeric speed fails getDouble and is rethrown as JSONException. The
            // value stays a double with no narrowing.
            double _speed = json.getDouble("speed");
            return new SeekedEvent(_speed);
        } catch (Throwable t) {
            throw new JSONException(t.getMessage());
        }
    }

    public static JSONObject toJSON(SeekedEvent value) {
        // Exceptions are swallowed, so the result can be an empty object.
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("speed", value.getSpeed());
        } catch (Throwable t) {
        }
        return json;
    }
}
