/*
 * Converts StreamAdaptationFilter to and from JSON. Bitrate is an int, role is an array of strings
 * mapped one by one through StreamRoleProxy, and video is a nested object handled by
 * StreamAdaptationFilterVideoProxy.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.StreamAdaptationFilter;
import co.belnetra.platform.common.StreamAdaptationFilterVideo;
import co.belnetra.platform.common.StreamRole;

import com.dorberel.djinni.JSONArrayIterator;
import com.dorberel.djinni.MapperIterator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StreamAdaptationFilterProxy {
    public static StreamAdaptationFilter fromJSON(JSONObject obj) throws JSONException {
        try {
            int bitrate = obj.getInt("bitrate");
            ArrayList<StreamRole> role =
                obj.isNull("role") ? null : MapperIterator.mapToArrayList(new JSONArrayIterator<String>(obj.getJSONArray("role")), s -> StreamRoleProxy.fromJSON(s));
            StreamAdaptationFilterVideo video =
                obj.isNull("video") ? null : StreamAdaptationFilterVideoProxy.fromJSON(obj.getJSONObject("video"));
            return new StreamAdaptationFilter(bitrate, role, video);
        } catch (Throwable t) {
            // A single bad role string fails the whole conversion, and the cause is reduced to its
            // message.
            throw new JSONException(t.getMessage());
        }
    }

    public static JSONObject toJSON(StreamAdaptationFilter obj) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            int bitrate = obj.getBitrate();
            int bitrateVal = bitrate;
            jsonObj.put("bitrate", bitrateVal);
            ArrayList<StreamRole> tmproleVal = obj.getRole();
            JSONArray tmproleVal2 = tmproleVal == null ? null : new JSONArray(MapperIterator.mapToArrayList(tmproleVal.iterator(), role -> StreamRoleProxy.toJSON(role)));
            // org.json's put with a null value removes the key, so a null role or video is left
            // out of the output. fromJSON reads that missing key back as null.
            jsonObj.put("role", tmproleVal2);
            StreamAdaptationFilterVideo video = obj.getVideo();
            StreamAdaptationFilterVideo videoVal = video;
            JSONObject video3Val = videoVal == null ? null : StreamAdaptationFilterVideoProxy.toJSON(videoVal);
            jsonObj.put("video", video3Val);
        } catch (Throwable t) {
            // pass
        }
        return jsonObj;
    }
}
