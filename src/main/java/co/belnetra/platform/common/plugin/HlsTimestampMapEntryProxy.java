/*
 * Converts HlsTimestampMapEntry to and from a JSON object with two keys, pts and local. Both are
 * copied as long integers without conversion.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.HlsTimestampMapEntry;

import org.json.JSONException;
import org.json.JSONObject;

public final class HlsTimestampMapEntryProxy {

    /**
     * Both keys are required. A missing or non-numeric value ends in JSONException carrying only
     * the original message.
     */
    public static HlsTimestampMapEntry fromJSON(JSONObject jsonObj) throws JSONException {
        try {
            long pts = jsonObj.getLong("pts");
            long local = jsonObj.getLong("local");
            return new HlsTimestampMapEntry(pts, local);
        } catch (Throwable thr) {
            throw new JSONException(thr.getMessage());
        }
    }

    /**
     * A null obj makes getPts throw inside the try, so the result is an empty object rather than
     * null.
     */
    public static JSONObject toJSON(HlsTimestampMapEntry obj) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("pts", obj.getPts());
            jsonObj.put("local", obj.getLocal());
        } catch (Throwable thr) {
            // do nothing
        }
        return jsonObj;
    }

}
