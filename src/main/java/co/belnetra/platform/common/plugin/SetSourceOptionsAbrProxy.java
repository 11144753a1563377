/*
 * Carries SetSourceOptionsAbr across the bridge even though it has no fields. Any JSON object
 * reads as a new empty instance, and writing produces an empty object.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.SetSourceOptionsAbr;

import org.json.JSONException;
import org.json.JSONObject;

public final class SetSourceOptionsAbrProxy {
    public static SetSourceOptionsAbr fromJSON(JSONObject json) throws JSONException {
        try {
            // The input is never read, so any keys it holds are ignored.
            return new SetSourceOptionsAbr();
        } catch (Throwable t) {
            throw new JSONException(t.getMessage());
        }
    }

    public static JSONObject toJSON(SetSourceOptionsAbr value) {
        JSONObject json = null;
        try {
            json = new JSONObject();
        } catch (Throwable t) {
        }
        return json;
    }
}
