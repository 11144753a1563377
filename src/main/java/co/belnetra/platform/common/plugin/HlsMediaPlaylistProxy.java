/*
 * Converts a whole HlsMediaPlaylist to and from JSON. The nested timestamp map goes to
 * HlsTimestampMapEntryProxy, each segment to HlsMediaSegmentProxy and the two enums to their type
 * proxies. The segment list is mapped element by element through MapperIterator.mapToArrayList,
 * over a JSONArray when reading and over the list's iterator when writing. fromJSON rethrows any
 * failure as JSONException, while toJSON swallows errors and returns what it has built.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.HlsMediaPlaylist;
import co.belnetra.platform.common.HlsMediaPlaylistType;
import co.belnetra.platform.common.HlsMediaSegment;
import co.belnetra.platform.common.HlsPlaylistType;
import co.belnetra.platform.common.HlsTimestampMapEntry;

import com.dorberel.djinni.JSONArrayIterator;
import com.dorberel.djinni.MapperIterator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HlsMediaPlaylistProxy {

    public static HlsMediaPlaylist fromJSON(JSONObject jsonObj) throws JSONException {
        try {
            String url = jsonObj.getString("url");
            HlsMediaPlaylistType type = HlsMediaPlaylistTypeProxy.fromJSON(jsonObj.getString("type"));
            HlsPlaylistType playlistType = HlsPlaylistTypeProxy.fromJSON(jsonObj.getString("playlistType"));
            int version = jsonObj.getInt("version");
            // An absent or JSON null timestampMap becomes null. Otherwise the nested object must
            // hold both pts and local.
            HlsTimestampMapEntry timestampMap = (jsonObj.isNull("timestampMap") ? null : HlsTimestampMapEntryProxy.fromJSON(jsonObj.getJSONObject("timestampMap")));
            int targetDurationInS = jsonObj.getInt("targetDurationInS");
            // Values named in microseconds are copied as long integers with no unit conversion in
            // either direction.
            long programDateTimeUs = jsonObj.getLong("programDateTimeUs");
            // The segments key must be present and hold an array. Each element is read as an
            // object and handed to HlsMediaSegmentProxy.fromJSON by the lambda.
            ArrayList<HlsMediaSegment> segments = MapperIterator.mapToArrayList(new JSONArrayIterator<JSONObject>(jsonObj.getJSONArray("segments")), (JSONObject obj) -> (HlsMediaSegmentProxy.fromJSON(obj)));
            long mediaSequence = jsonObj.getLong("mediaSequence");
            long accumulatedDurationUs = jsonObj.getLong("accumulatedDurationUs");
            return new HlsMediaPlaylist(url, type, playlistType, version, timestampMap, targetDurationInS, programDateTimeUs, segments, mediaSequence, accumulatedDurationUs);
        } catch (Throwable thr) {
            throw new JSONException(thr.getMessage());
        }
    }

    /**
     * Errors while filling are swallowed. A null obj gives an empty object, and a failure partway
     * gives only the keys put before it.
     */
    public static JSONObject toJSON(HlsMediaPlaylist obj) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("url", obj.getUrl());
            jsonObj.put("type", HlsMediaPlaylistTypeProxy.toJSON(obj.getType()));
            jsonObj.put("playlistType", HlsPlaylistTypeProxy.toJSON(obj.getPlaylistType()));
            jsonObj.put("version", obj.getVersion());
            jsonObj.put("timestampMap", HlsTimestampMapEntryProxy.toJSON(obj.getTimestampMap()));
            jsonObj.put("targetDurationInS", obj.getTargetDurationInS());
            jsonObj.put("programDateTimeUs", obj.getProgramDateTimeUs());
            // Each segment's bytes become Base64 text inside this array, so the payload grows by a
            // third: 3 data bytes take 4 characters.
            jsonObj.put("segments", new JSONArray(MapperIterator.mapToArrayList(obj.getSegments().iterator(), (HlsMediaSegment elem) -> (HlsMediaSegmentProxy.toJSON(elem)))));
            jsonObj.put("mediaSequence", obj.getMediaSequence());
            jsonObj.put("accumulatedDurationUs", obj.getAccumulatedDurationUs());
        } catch (Throwable thr) {
            // do nothing
        }
        return jsonObj;
    }

}
