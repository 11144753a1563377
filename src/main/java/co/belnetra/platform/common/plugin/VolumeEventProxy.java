/*
 * Converts a VolumeEvent to and from JSON as a single required "parameters" object, which
 * VolumeParametersProxy handles.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.VolumeEvent;
import co.belnetra.platform.common.VolumeParameters;

import org.json.JSONException;
import org.json.JSONObject;

public final class VolumeEventProxy {
    public static VolumeEvent fromJSON(final JSONObject obj) throws JSONException {
        try {
            VolumeParameters parameters;
            // A missing or non-object "parameters" throws and is rethrown as a JSONException.
            parameters = VolumeParametersProxy.fromJSON(obj.getJSONObject("parameters"));
            return new VolumeEvent(parameters);
        } catch(Throwable t) {
            throw new JSONException(t.getMessage());
        }
    }

    public static JSONObject toJSON(final VolumeEvent obj) {
        JSONObject ret = null;
        try {
            ret = new JSONObject();
            // A null parameters value does not drop the key. VolumeParametersProxy.toJSON swallows
            // its own NullPointerException and returns an empty object, so "parameters" becomes
            // {}.
            ret.put("parameters", VolumeParametersProxy.toJSON(obj.getParameters()));
        } catch(Throwable t) {
        }
        return ret;
    }
}
