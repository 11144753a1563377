/*
 * Maps AnalyticsPlaceholder, which carries no fields here, to and from an empty JSON object.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.AnalyticsPlaceholder;

import org.json.JSONException;
import org.json.JSONObject;

public final class AnalyticsPlaceholderProxy {

    public static AnalyticsPlaceholder fromJSON(JSONObject j) throws JSONException {

        try {
            // The input object is never read, so any object, including one with extra keys or even
            // null, produces a new AnalyticsPlaceholder.
            return new AnalyticsPlaceholder();
        } catch (Throwable unusedException) {
            throw new JSONException(unusedException.getMessage());
        }
    }

    @SuppressWarnings("unused")
    public static JSONObject toJSON(AnalyticsPlaceholder i) {

        JSONObject result = null;

        try {
            result = new JSONObject();

        } catch (Throwable unusedException) {
            // ignore
        }

        return result;
    }

}
