/*
 * Converts a BelnetraError to and from a JSON object holding a single string "id".
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.BelnetraError;

import org.json.JSONException;
import org.json.JSONObject;

public final class BelnetraErrorProxy {
    public static BelnetraError fromJSON(final JSONObject obj) throws JSONException {
        try {
            String id;
            id = obj.getString("id");
            return new BelnetraError(id);
        } catch(Throwable t) {
            // Any failure, such as a missing "id" key or a null obj, is rethrown as a
            // JSONException carrying the original message.
            throw new JSONException(t.getMessage());
        }
    }

    public static JSONObject toJSON(final BelnetraError obj) {
        JSONObject ret = null;
        try {
            ret = new JSONObject();
            ret.put("id", obj.getId());
        } catch(Throwable t) {
        }
        // A null obj makes getId throw, and the error is swallowed, so the caller gets an empty
        // JSON object.
        return ret;
    }
}
