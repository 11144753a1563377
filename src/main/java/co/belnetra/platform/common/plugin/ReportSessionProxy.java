/*
 * Converts a ReportSession to and from a JSON object holding its single customerUid string.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.ReportSession;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReportSessionProxy {
    public static ReportSession fromJSON(JSONObject o) throws JSONException {
        try {
            // A missing customerUid makes getString throw, and any Throwable is rethrown as
            // JSONException with its message.
            String customerUid = o.getString("customerUid");
            ReportSession flutterReturnValue = new ReportSession(customerUid);
            return flutterReturnValue;
        } catch (Throwable e) {
            throw new JSONException(e.getMessage());
        }
    }
    public static JSONObject toJSON(ReportSession _value) {
        JSONObject o = null;
        try {
            o = new JSONObject();
            // Errors while writing are ignored, so the caller may get an object without
            // customerUid rather than an exception.
            o.put("customerUid", _value.getCustomerUid());
        } catch (Throwable e) {}
        return o;
    }
}
