/*
 * Converts HlsMediaSegment objects to and from JSON. The segment's binary data is carried as a
 * Base64 string produced and read with Android's Base64 class.
 */
package co.belnetra.platform.common.plugin;

import android.util.Base64;

import co.belnetra.platform.common.HlsMediaSegment;

import org.json.JSONException;
import org.json.JSONObject;

public final class HlsMediaSegmentProxy {

    public static HlsMediaSegment fromJSON(JSONObject jsonObj) throws JSONException {
        try {
            String url = jsonObj.getString("url");
            long mediaSequence = jsonObj.getLong("mediaSequence");
            long beginUs = jsonObj.getLong("beginUs");
            long durationUs = jsonObj.getLong("durationUs");
            String mimeType = jsonObj.getString("mimeType");
            // DEFAULT decoding accepts line breaks in the text. Malformed Base64 throws
            // IllegalArgumentException, which the catch below rewraps as JSONException.
            byte[] data = Base64.decode(jsonObj.getString("data"), Base64.DEFAULT);
            return new HlsMediaSegment(url, mediaSequence, beginUs, durationUs, mimeType, data);
        } catch (Throwable thr) {
            throw new JSONException(thr.getMessage());
        }
    }

    public static JSONObject toJSON(HlsMediaSegment obj) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("url", obj.getUrl());
            jsonObj.put("mediaSequence", obj.getMediaSequence());
            jsonObj.put("beginUs", obj.getBeginUs());
            jsonObj.put("durationUs", obj.getDurationUs());
            jsonObj.put("mimeType", obj.getMimeType());
            // NO_WRAP keeps the output on one line, and Base64 output is all ASCII, so reading it
            // as US-ASCII loses nothing. For example, 5 data bytes become 8 characters ending in
            // one '=' pad.
            jsonObj.put("data", new String(Base64.encode(obj.getData(), Base64.NO_WRAP), "US-ASCII"));
        } catch (Throwable thr) {
            // do nothing
        }
        return jsonObj;
    }

}
