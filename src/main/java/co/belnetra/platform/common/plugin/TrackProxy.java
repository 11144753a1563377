/*
 * Converts a Track to and from JSON. type, index, identifier, group, bitrate, codecs, drm, active,
 * playable, filtered and role are required. mimetype, width, height, framerate, aspectRatio,
 * pixelAspectRatio and language may be missing or null. String-coded values go through
 * TrackTypeProxy, KeySystemIdProxy and StreamRoleProxy, so an unknown name anywhere fails the
 * whole decode.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.KeySystemId;
import co.belnetra.platform.common.StreamRole;
import co.belnetra.platform.common.Track;
import co.belnetra.platform.common.TrackType;

import com.dorberel.djinni.JSONArrayIterator;
import com.dorberel.djinni.MapperIterator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TrackProxy {
    public static Track fromJSON(final JSONObject obj) throws JSONException {
        try {
            TrackType type;
            // An unrecognised type string throws RuntimeException, which the catch below turns
            // into a JSONException.
            type = TrackTypeProxy.fromJSON(obj.getString("type"));
            int index;
            index = obj.getInt("index");
            String identifier;
            identifier = obj.getString("identifier");
            int group;
            group = obj.getInt("group");
            int bitrate;
            // getInt coerces numbers, so a bitrate of 2500000.9 becomes 2500000.
            bitrate = obj.getInt("bitrate");
            ArrayList<String> codecs;
            // The array must be present but may be empty. The elements are taken as strings
            // unchanged.
            codecs = MapperIterator.mapToArrayList(new JSONArrayIterator<String>(obj.getJSONArray("codecs")), (String v)->v);
            String mimetype;
            mimetype = (obj.isNull("mimetype") ? null : obj.getString("mimetype"));
            ArrayList<KeySystemId> drm;
            // Each element is mapped through KeySystemIdProxy, and one bad entry aborts the
            // decode.
            drm = MapperIterator.mapToArrayList(new JSONArrayIterator<String>(obj.getJSONArray("drm")), (String v)->KeySystemIdProxy.fromJSON(v));
            boolean active;
            active = obj.getBoolean("active");
            boolean playable;
            playable = obj.getBoolean("playable");
            boolean filtered;
            filtered = obj.getBoolean("filtered");
            ArrayList<StreamRole> role;
            role = MapperIterator.mapToArrayList(new JSONArrayIterator<String>(obj.getJSONArray("role")), (String v)->StreamRoleProxy.fromJSON(v));
            Integer width;
            width = (obj.isNull("width") ? null : Integer.valueOf(obj.getInt("width")));
            Integer height;
            height = (obj.isNull("height") ? null : Integer.valueOf(obj.getInt("height")));
            Float framerate;
            // The value is read as a double and narrowed, so 29.97 becomes the nearest float.
            framerate = (obj.isNull("framerate") ? null : Float.valueOf((float)obj.getDouble("framerate")));
            String aspectRatio;
            aspectRatio = (obj.isNull("aspectRatio") ? null : obj.getString("aspectRatio"));
            String pixelAspectRatio;
            pixelAspectRatio = (obj.isNull("pixelAspectRatio") ? null : obj.getString("pixelAspectRatio"));
            String language;
            language = (obj.isNull("language") ? null : obj.getString("language"));
            return new Track(type, index, identifier, group, bitrate, codecs, mimetype, drm, active, playable, filtered, role, width, height, framerate, aspectRatio, pixelAspectRatio, language);
        } catch(Throwable t) {
            // Failures of every kind, including those from the enum proxies, come out as a
            // JSONException with the original message.
            throw new JSONException(t.getMessage());
        }
    }

    public static JSONObject toJSON(final Track obj) {
        JSONObject ret = null;
        try {
            ret = new JSONObject();
            // A type with no matching case throws here, and the catch swallows it, leaving an
            // empty object.
            ret.put("type", TrackTypeProxy.toJSON(obj.getType()));
            ret.put("index", obj.getIndex());
            ret.put("identifier", obj.getIdentifier());
            ret.put("group", obj.getGroup());
            ret.put("bitrate", obj.getBitrate());
            ret.put("codecs", new JSONArray(obj.getCodecs()));
            ret.put("mimetype", obj.getMimetype());
            // Key systems and roles are turned back into their string names, so the arrays match
            // what fromJSON expects.
            ret.put("drm", new JSONArray(MapperIterator.mapToArrayList(obj.getDrm().iterator(), (KeySystemId v)->KeySystemIdProxy.toJSON(v))));
            ret.put("active", obj.getActive());
            ret.put("playable", obj.getPlayable());
            ret.put("filtered", obj.getFiltered());
            ret.put("role", new JSONArray(MapperIterator.mapToArrayList(obj.getRole().iterator(), (StreamRole v)->StreamRoleProxy.toJSON(v))));
            // Null optional values remove their keys, and fromJSON reads the missing keys as null.
            ret.put("width", obj.getWidth());
            ret.put("height", obj.getHeight());
            // A NaN or infinite framerate makes put throw, so the keys from here on are never
            // added.
            ret.put("framerate", obj.getFramerate());
            ret.put("aspectRatio", obj.getAspectRatio());
            ret.put("pixelAspectRatio", obj.getPixelAspectRatio());
            ret.put("language", obj.getLanguage());
        } catch(Throwable t) {
        }
        // The object returned may be partly filled when a step failed, because failures are
        // swallowed.
        return ret;
    }
}
