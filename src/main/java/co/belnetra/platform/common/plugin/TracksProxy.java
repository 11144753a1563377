/*
 * Tracks carries no fields across the bridge. fromJSON ignores its input and builds a new Tracks,
 * and toJSON always yields an empty object.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.Tracks;

import org.json.JSONException;
import org.json.JSONObject;

public final class TracksProxy {
    public static Tracks fromJSON(final JSONObject obj) throws JSONException {
        try {
            return new Tracks();
        } catch(Throwable t) {
            throw new JSONException(t.getMessage());
        }
    }

    public static JSONObject toJSON(final Tracks obj) {
        JSONObject ret = null;
        try {
            ret = new JSONObject();
        } catch(Throwable t) {
        }
        return ret;
    }
}
