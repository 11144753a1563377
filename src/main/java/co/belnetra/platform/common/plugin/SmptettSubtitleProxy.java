/*
 * Converts SmptettSubtitle values to and from JSON objects with the keys bitmap, x, y, width,
 * height, beginUs and endUs. The bitmap travels as base64 text, the four floats as JSON doubles
 * and the two longs as JSON numbers.
 */
package co.belnetra.platform.common.plugin;

import android.util.Base64;

import co.belnetra.platform.common.SmptettSubtitle;

import org.json.JSONException;
import org.json.JSONObject;

public final class SmptettSubtitleProxy {
    /**
     * Any failure, such as a missing key or text that is not valid base64, is rethrown as a
     * JSONException that carries only the original message.
     */
    public static SmptettSubtitle fromJSON(JSONObject obj) throws JSONException {
        try {
            // The bitmap bytes are carried as a base64 string.
            byte[] tmpbitmap = Base64.decode(obj.getString("bitmap"), Base64.DEFAULT);
            byte[] bitmap = tmpbitmap;
            // Narrowing back to float loses nothing for values written by toJSON, because widening
            // a float to a double is exact.
            float x = (float)obj.getDouble("x");
            float y = (float)obj.getDouble("y");
            float width = (float)obj.getDouble("width");
            float height = (float)obj.getDouble("height");
            long beginUs = obj.getLong("beginUs");
            long endUs = obj.getLong("endUs");
            return new SmptettSubtitle(bitmap, x, y, width, height, beginUs, endUs);
        } catch (Throwable t) {
            throw new JSONException(t.getMessage());
        }
    }

    public static JSONObject toJSON(SmptettSubtitle obj) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            // The bitmap bytes are carried as a base64 string.
            byte[] tmpbitmap = obj.getBitmap();
            // NO_WRAP keeps the base64 text on one line. That text is pure ASCII, so reading the
            // bytes as US-ASCII gives the same characters, and the DEFAULT flag on the decode side
            // accepts this form.
            String tmpbitmapVal = new String(Base64.encode(tmpbitmap, Base64.NO_WRAP), "US-ASCII");
            jsonObj.put("bitmap", tmpbitmapVal);
            float x = obj.getX();
            double xVal = x;
            jsonObj.put("x", xVal);
            float y = obj.getY();
            double yVal = y;
            jsonObj.put("y", yVal);
            float width = obj.getWidth();
            double widthVal = width;
            jsonObj.put("width", widthVal);
            float height = obj.getHeight();
            double heightVal = height;
            jsonObj.put("height", heightVal);
            long beginUs = obj.getBeginUs();
            long beginUsVal = beginUs;
            jsonObj.put("beginUs", beginUsVal);
            long endUs = obj.getEndUs();
            long endUsVal = endUs;
            jsonObj.put("endUs", endUsVal);
        } catch (Throwable t) {
            // pass
        }
        return jsonObj;
    }
}
