/*
 * Converts a DrmEvent to and from a JSON object with a "url" string and a "keyRequestProperties"
 * object of strings, which StringMapProxy reads on the way in.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.DrmEvent;

import org.json.JSONException;
import org.json.JSONObject;

public final class DrmEventProxy {

    public static DrmEvent fromJSON(JSONObject input) throws JSONException {
        try {
            String url = input.getString("url");
            // "url" is required, and getString throws when it is missing. "keyRequestProperties"
            // is optional because optJSONObject gives null instead of throwing.
            return new DrmEvent(url, StringMapProxy.fromJSON(input.optJSONObject("keyRequestProperties")));
        } catch (Throwable ex) {
            // The original error is wrapped so callers see only JSONException.
            throw new JSONException(ex.getMessage());
        }
    }

    public static JSONObject toJSON(DrmEvent input) {
        JSONObject result = null;
        try {
            result = new JSONObject();
            result.put("url", input.getUrl());
            result.put("keyRequestProperties", new JSONObject(input.getKeyRequestProperties()));
        } catch (Throwable ex) {
        }
        return result;
    }
}
