/*
 * Converts TrackOverridesAutoselect to and from JSON with a single optional long,
 * "minimumRequiredMediaBitrate".
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.TrackOverridesAutoselect;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrackOverridesAutoselectProxy {
    public static TrackOverridesAutoselect fromJSON(final JSONObject obj) throws JSONException {
        try {
            Long minimumRequiredMediaBitrate;
            // A missing key and a JSON null both give null. A fractional number is coerced to a
            // long.
            minimumRequiredMediaBitrate = (obj.isNull("minimumRequiredMediaBitrate") ? null : Long.valueOf(obj.getLong("minimumRequiredMediaBitrate")));
            return new TrackOverridesAutoselect(minimumRequiredMediaBitrate);
        } catch(Throwable t) {
            throw new JSONException(t.getMessage());
        }
    }

    public static JSONObject toJSON(final TrackOverridesAutoselect obj) {
        JSONObject ret = null;
        try {
            ret = new JSONObject();
            // When the bitrate is null, longValue throws and the error is swallowed, so the key is
            // left out. fromJSON then reads the result back as null.
            ret.put("minimumRequiredMediaBitrate", obj.getMinimumRequiredMediaBitrate().longValue());
        } catch(Throwable t) {
        }
        return ret;
    }
}
