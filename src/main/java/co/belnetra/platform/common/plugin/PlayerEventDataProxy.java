/*
 * Converts PlayerEventData to and from JSON without carrying any fields: fromJSON ignores its
 * argument and returns a new PlayerEventData, and toJSON returns an empty JSONObject whatever it
 * is given.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.PlayerEventData;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayerEventDataProxy {
    public static PlayerEventData fromJSON(JSONObject _object) throws JSONException {
        PlayerEventData __result = null;
        try {
            __result = new PlayerEventData();
        } catch (Throwable e) {

            // A failure while building the object is rethrown as a JSONException that carries only
            // the message.
            throw new JSONException(e.getMessage());
        }
        return __result;
    }

    public static JSONObject toJSON(PlayerEventData _c) {
        JSONObject _object = null;
        try {
            _object = new JSONObject();
        } catch (Throwable e) {

            return _object;
        }
        return _object;
    }
}
