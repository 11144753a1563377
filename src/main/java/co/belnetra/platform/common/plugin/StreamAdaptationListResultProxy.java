/*
 * Converts StreamAdaptationListResult to and from JSON with three track arrays, video, audio and
 * subtitle. Each element of each array goes through TrackProxy, and each of the three lists is
 * handled on its own, so any of them may be null while the others are present.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.StreamAdaptationListResult;
import co.belnetra.platform.common.Track;

import com.dorberel.djinni.JSONArrayIterator;
import com.dorberel.djinni.MapperIterator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StreamAdaptationListResultProxy {
    public static StreamAdaptationListResult fromJSON(JSONObject obj) throws JSONException {
        try {
            // An absent or null key gives a null list. An empty array is not null, so it still
            // goes through the mapper, which keeps null and empty apart on the way in.
            ArrayList<Track> video =
                obj.isNull("video") ? null : MapperIterator.mapToArrayList(new JSONArrayIterator<JSONObject>(obj.getJSONArray("video")), item -> TrackProxy.fromJSON(item));
            ArrayList<Track> audio =
                obj.isNull("audio") ? null : MapperIterator.mapToArrayList(new JSONArrayIterator<JSONObject>(obj.getJSONArray("audio")), item -> TrackProxy.fromJSON(item));
            ArrayList<Track> subtitle =
                obj.isNull("subtitle") ? null : MapperIterator.mapToArrayList(new JSONArrayIterator<JSONObject>(obj.getJSONArray("subtitle")), item -> TrackProxy.fromJSON(item));
            return new StreamAdaptationListResult(video, audio, subtitle);
        } catch (Throwable t) {
            // One track that fails to convert fails the whole result, and only the cause's message
            // is kept.
            throw new JSONException(t.getMessage());
        }
    }

    public static JSONObject toJSON(StreamAdaptationListResult obj) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            ArrayList<Track> tmpvideoVal = obj.getVideo();
            JSONArray tmpvideoVal2 = tmpvideoVal == null ? null : new JSONArray(MapperIterator.mapToArrayList(tmpvideoVal.iterator(), track -> TrackProxy.toJSON(track)));
            // A null list drops the key, because put removes a key that is given null. Any list
            // that is present, even an empty one, is written as an array.
            jsonObj.put("video", tmpvideoVal2);
            ArrayList<Track> tmpaudioVal = obj.getAudio();
            JSONArray tmpaudioVal2 = tmpaudioVal == null ? null : new JSONArray(MapperIterator.mapToArrayList(tmpaudioVal.iterator(), track -> TrackProxy.toJSON(track)));
            jsonObj.put("audio", tmpaudioVal2);
            ArrayList<Track> tmpsubtitleVal = obj.getSubtitle();
            JSONArray tmpsubtitleVal2 = tmpsubtitleVal == null ? null : new JSONArray(MapperIterator.mapToArrayList(tmpsubtitleVal.iterator(), track -> TrackProxy.toJSON(track)));
            jsonObj.put("subtitle", tmpsubtitleVal2);
        } catch (Throwable t) {
            // pass
        }
        return jsonObj;
    }
}
