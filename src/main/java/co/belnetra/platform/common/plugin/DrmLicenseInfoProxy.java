package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.DrmLicenseInfo;
import co.belnetra.platform.common.DrmLicenseInfoDuration;
import co.belnetra.platform.common.KeySystemId;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts DrmLicenseInfo to and from a JSON object that nests a key system id string and a
 * duration object. Each part is delegated to KeySystemIdProxy and DrmLicenseInfoDurationProxy, so
 * the rules of those converters apply inside.
 */
public final class DrmLicenseInfoProxy {

    public static DrmLicenseInfo fromJSON(JSONObject input) throws JSONException {
        try {
            KeySystemId keySystemId = KeySystemIdProxy.fromJSON(input.getString("keySystemId"));
            // A missing "drmLicenseInfoDuration" object or any missing field inside it throws.
            // That error is caught below and rethrown as JSONException with the same message.
            DrmLicenseInfoDuration drmLicenseInfoDuration = DrmLicenseInfoDurationProxy.fromJSON(input.getJSONObject("drmLicenseInfoDuration"));
            return new DrmLicenseInfo(keySystemId, drmLicenseInfoDuration);
        } catch (Throwable ex) {
            throw new JSONException(ex.getMessage());
        }
    }

    public static JSONObject toJSON(DrmLicenseInfo input) {
        JSONObject result = null;
        try {
            result = new JSONObject();
            result.put("keySystemId", KeySystemIdProxy.toJSON(input.getKeySystemId()));
            // The nested converter never throws and may return a partly filled object, which is
            // stored as is.
            result.put("drmLicenseInfoDuration", DrmLicenseInfoDurationProxy.toJSON(input.getDrmLicenseInfoDuration()));
        } catch (Throwable ex) {
        }
        return result;
    }
}
