/*
 * Converts an ApplicationVersion to and from a JSON object with integer "major" and "minor"
 * fields.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.ApplicationVersion;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApplicationVersionProxy {

    public static ApplicationVersion fromJSON(JSONObject j) throws JSONException {

        try {
            // The int is narrowed to byte without a range check, so values outside -128 to 127
            // wrap: 200 is read as -56 and 300 as 44.
            byte major = (byte) j.getInt("major");

            byte minor = (byte) j.getInt("minor");

            return new ApplicationVersion(major, minor);
        } catch (Throwable unusedException) {
            throw new JSONException(unusedException.getMessage());
        }
    }

    public static JSONObject toJSON(ApplicationVersion i) {

        JSONObject result = null;

        try {
            result = new JSONObject();

            result.put("major", i.getMajor());

            result.put("minor", i.getMinor());

        } catch (Throwable unusedException) {
            // ignore
        }

        return result;
    }

}
