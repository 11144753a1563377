/*
 * Converts MediaItem to and from JSON, storing its stream type and its optional list of key system
 * ids as name strings.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.KeySystemId;
import co.belnetra.platform.common.MediaItem;
import co.belnetra.platform.common.StreamType;

import com.dorberel.djinni.JSONArrayIterator;
import com.dorberel.djinni.MapperIterator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MediaItemProxy {

    /**
     * uri and type are required; any failure, including an unknown key system name, is rethrown as
     * JSONException.
     */
    public static MediaItem fromJSON(JSONObject jsonObj) throws JSONException {
        try {
            String fUri = jsonObj.getString("uri");
            StreamType fType = StreamTypeProxy.fromJSON(jsonObj.getString("type"));
            // isNull is true for both a missing key and JSON null, and either case gives a null
            // list.
            ArrayList<KeySystemId> fKnownKeySystemIds = jsonObj.isNull("knownKeySystemIds") ? null : MapperIterator.mapToArrayList(new JSONArrayIterator<>(jsonObj.getJSONArray("knownKeySystemIds")), s -> KeySystemIdProxy.fromJSON((String)s));

            return new MediaItem(fUri, fType, fKnownKeySystemIds);
        } catch (Throwable t) {
            throw new JSONException(t.getMessage());
        }
    }

    public static JSONObject toJSON(MediaItem thisObj) {
        JSONObject ret = null;

        try {
            ret = new JSONObject();
            ret.put("uri", thisObj.getUri());
            ret.put("type", StreamTypeProxy.toJSON(thisObj.getType()));
            // A null list is written as JSONObject.NULL, so the key stays present and the isNull
            // check in fromJSON maps it back to null.
            ret.put("knownKeySystemIds", thisObj.getKnownKeySystemIds() == null ? JSONObject.NULL : new JSONArray(MapperIterator.mapToArrayList(thisObj.getKnownKeySystemIds().iterator(), s -> KeySystemIdProxy.toJSON(s))));
        } catch (Throwable t) {
        }

        return ret;
    }
}
