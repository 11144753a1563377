/*
 * Converts VolumeParameters to and from JSON. Its two fields, "muted" and "volume", are both
 * optional and map to null when missing or null.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.VolumeParameters;

import org.json.JSONException;
import org.json.JSONObject;

public final class VolumeParametersProxy {
    public static VolumeParameters fromJSON(final JSONObject obj) throws JSONException {
        try {
            Boolean muted;
            muted = (obj.isNull("muted") ? null : Boolean.valueOf(obj.getBoolean("muted")));
            Float volume;
            // The volume is read as a double and narrowed to float, so 0.3 becomes the nearest
            // float.
            volume = (obj.isNull("volume") ? null : Float.valueOf((float)obj.getDouble("volume")));
            return new VolumeParameters(muted, volume);
        } catch(Throwable t) {
            throw new JSONException(t.getMessage());
        }
    }

    public static JSONObject toJSON(final VolumeParameters obj) {
        JSONObject ret = null;
        try {
            ret = new JSONObject();
            // Null values remove their keys on Android, and fromJSON reads the missing keys back
            // as null.
            ret.put("muted", obj.getMuted());
            // A NaN or infinite volume makes put throw. The error is swallowed, and the object
            // comes back without "volume".
            ret.put("volume", obj.getVolume());
        } catch(Throwable t) {
        }
        return ret;
    }
}
