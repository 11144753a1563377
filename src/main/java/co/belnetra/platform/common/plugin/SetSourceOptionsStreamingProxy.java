/*
 * Converts SetSourceOptionsStreaming to and from JSON with one optional liveDelay number. A
 * missing or null liveDelay reads as null and is left out when writing.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.SetSourceOptionsStreaming;

import org.json.JSONException;
import org.json.JSONObject;

public final class SetSourceOptionsStreamingProxy {
    public static SetSourceOptionsStreaming fromJSON(JSONObject json) throws JSONException {
        try {
            Long _liveDelay = null;
            if (!json.isNull("liveDelay")) {
                // A non-numeric liveDelay fails getLong, and the catch rethrows that as
                // JSONException.
                _liveDelay = json.getLong("liveDelay");
            }
            return new SetSourceOptionsStreaming(_liveDelay);
        } catch (Throwable t) {
            throw new JSONException(t.getMessage());
        }
    }

    public static JSONObject toJSON(SetSourceOptionsStreaming value) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("liveDelay", value.getLiveDelay());
        } catch (Throwable t) {
        }
        return json;
    }
}
