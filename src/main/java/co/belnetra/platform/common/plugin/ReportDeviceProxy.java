/*
 * Converts a ReportDevice to and from a JSON object with three string fields: deviceUid,
 * deviceType and deviceOs.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.ReportDevice;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReportDeviceProxy {
    /**
     * Every key is required, since getString throws on a missing key. Any Throwable from reading
     * or constructing is rethrown as JSONException with the original message, so callers see one
     * exception type.
     */
    public static ReportDevice fromJSON(JSONObject o) throws JSONException {
        try {
            String deviceUid = o.getString("deviceUid");
            String deviceType = o.getString("deviceType");
            String deviceOs = o.getString("deviceOs");
            ReportDevice flutterReturnValue = new ReportDevice(deviceUid,deviceType,deviceOs);
            return flutterReturnValue;
        } catch (Throwable e) {
            throw new JSONException(e.getMessage());
        }
    }
    public static JSONObject toJSON(ReportDevice _value) {
        // A failure while filling the object is swallowed and the partly filled object is
        // returned; o stays null only if the constructor itself throws.
        JSONObject o = null;
        try {
            o = new JSONObject();
            o.put("deviceUid", _value.getDeviceUid());
            o.put("deviceType", _value.getDeviceType());
            o.put("deviceOs", _value.getDeviceOs());
        } catch (Throwable e) {}
        return o;
    }
}
