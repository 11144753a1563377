/*
 * Converts DrmLicenseInfoDuration to and from a JSON object whose four long fields use the same
 * names as the getters. fromJSON needs all four keys. toJSON never throws and returns whatever it
 * managed to fill.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.DrmLicenseInfoDuration;

import org.json.JSONException;
import org.json.JSONObject;

public final class DrmLicenseInfoDurationProxy {

    public static DrmLicenseInfoDuration fromJSON(JSONObject input) throws JSONException {
        try {
            // Each key is required. The first missing key throws JSONException, which is caught
            // and rethrown with the same message.
            long rentalEndEpoch = input.getLong("rentalEndEpoch");
            long playbackDurationSeconds = input.getLong("playbackDurationSeconds");
            long playbackEndEpoch = input.getLong("playbackEndEpoch");
            long licenseDurationSeconds = input.getLong("licenseDurationSeconds");
            return new DrmLicenseInfoDuration(rentalEndEpoch, playbackDurationSeconds, playbackEndEpoch, licenseDurationSeconds);
        } catch (Throwable ex) {
            // Covers the constructor too, so any failure it raises also reaches callers as
            // JSONException.
            throw new JSONException(ex.getMessage());
        }
    }

    public static JSONObject toJSON(DrmLicenseInfoDuration input) {
        JSONObject result = null;
        try {
            result = new JSONObject();
            result.put("rentalEndEpoch", input.getRentalEndEpoch());
            result.put("playbackDurationSeconds", input.getPlaybackDurationSeconds());
            result.put("playbackEndEpoch", input.getPlaybackEndEpoch());
            result.put("licenseDurationSeconds", input.getLicenseDurationSeconds());
        } catch (Throwable ex) {
        }
        return result;
    }
}
