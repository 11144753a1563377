/*
 * Converts DownloadServiceRequirements to and from JSON. fromJSON ignores its input and builds a
 * default object, and toJSON always yields an empty JSONObject whatever the input holds.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.DownloadServiceRequirements;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadServiceRequirementsProxy {

    public static DownloadServiceRequirements fromJSON(JSONObject input) throws JSONException {
        try {
            return new DownloadServiceRequirements();
        } catch (Throwable ex) {
            // Any failure from the constructor is rethrown as JSONException with the same message,
            // so callers handle a single exception type.
            throw new JSONException(ex.getMessage());
        }
    }

    public static JSONObject toJSON(DownloadServiceRequirements input) {
        JSONObject result = null;
        try {
            result = new JSONObject();
        } catch (Throwable ex) {
        }
        return result;
    }
}
