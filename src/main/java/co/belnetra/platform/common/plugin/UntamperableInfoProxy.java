/*
 * Converts UntamperableInfo to and from JSON through three optional strings: appId,
 * appMajorVersion and appMinorVersion. A missing or null key on either side maps to null.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.UntamperableInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class UntamperableInfoProxy {
    public static UntamperableInfo fromJSON(final JSONObject obj) throws JSONException {
        try {
            String appId;
            // getString coerces non-string values, so a numeric appId of 42 is read as "42".
            appId = (obj.isNull("appId") ? null : obj.getString("appId"));
            String appMajorVersion;
            appMajorVersion = (obj.isNull("appMajorVersion") ? null : obj.getString("appMajorVersion"));
            String appMinorVersion;
            appMinorVersion = (obj.isNull("appMinorVersion") ? null : obj.getString("appMinorVersion"));
            return new UntamperableInfo(appId, appMajorVersion, appMinorVersion);
        } catch(Throwable t) {
            // Only a non-object input or an internal failure reaches here, since every field is
            // optional.
            throw new JSONException(t.getMessage());
        }
    }

    public static JSONObject toJSON(final UntamperableInfo obj) {
        JSONObject ret = null;
        try {
            ret = new JSONObject();
            // A null getter result removes the key instead of writing a JSON null.
            ret.put("appId", obj.getAppId());
            ret.put("appMajorVersion", obj.getAppMajorVersion());
            ret.put("appMinorVersion", obj.getAppMinorVersion());
        } catch(Throwable t) {
        }
        return ret;
    }
}
