/*
 * Converts the width and height of a StreamAdaptationFilterVideo to and from JSON integers.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.StreamAdaptationFilterVideo;

import org.json.JSONException;
import org.json.JSONObject;

public final class StreamAdaptationFilterVideoProxy {
    public static StreamAdaptationFilterVideo fromJSON(JSONObject obj) throws JSONException {
        try {
            // The cast keeps only the low 16 bits. A JSON width of 70000 becomes 4464, while
            // values in -32768..32767 pass through unchanged.
            short width = (short)obj.getInt("width");
            short height = (short)obj.getInt("height");
            return new StreamAdaptationFilterVideo(width, height);
        } catch (Throwable t) {
            throw new JSONException(t.getMessage());
        }
    }

    public static JSONObject toJSON(StreamAdaptationFilterVideo obj) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            short width = obj.getWidth();
            // Widening short to int is exact, so fromJSON can read back what is written here.
            int widthVal = width;
            jsonObj.put("width", widthVal);
            short height = obj.getHeight();
            int heightVal = height;
            jsonObj.put("height", heightVal);
        } catch (Throwable t) {
            // pass
        }
        return jsonObj;
    }
}
