package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.TrackOverrides;
import co.belnetra.platform.common.TrackOverridesAutoselect;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrackOverridesProxy {
    /**
     * autoselect is optional; a missing or null key decodes to null. Errors from the nested
     * decoder are rewrapped as JSONException.
     */
    public static TrackOverrides fromJSON(final JSONObject obj) throws JSONException {
        try {
            TrackOverridesAutoselect autoselect;
            autoselect = (obj.isNull("autoselect") ? null : TrackOverridesAutoselectProxy.fromJSON(obj.getJSONObject("autoselect")));
            return new TrackOverrides(autoselect);
        } catch(Throwable t) {
            throw new JSONException(t.getMessage());
        }
    }

    public static JSONObject toJSON(final TrackOverrides obj) {
        JSONObject ret = null;
        try {
            ret = new JSONObject();
            // A null autoselect is put as null, so put drops the key, and fromJSON reads the result
            // back as a null autoselect.
            ret.put("autoselect", obj.getAutoselect() == null ? null : TrackOverridesAutoselectProxy.toJSON(obj.getAutoselect()));
        } catch(Throwable t) {
        }
        return ret;
    }
}
