/*
 * Converts HlsMediaPlaylistEntry objects to and from JSON keyed by field name, passing the two
 * enum fields through their type proxies. It carries the same fields as
 * HlsMediaPlaylistEntryAProxy, except that a required url string replaces the timestamp map,
 * target duration and program date-time fields.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.HlsMediaPlaylistEntry;
import co.belnetra.platform.common.HlsMediaPlaylistType;
import co.belnetra.platform.common.HlsPlaylistType;

import org.json.JSONException;
import org.json.JSONObject;

public final class HlsMediaPlaylistEntryProxy {

    /**
     * Unlike the A variant, this has no optional key: each one is read with a getX call, so a
     * missing key throws. The catch turns any such error into JSONException with only the original
     * message.
     */
    public static HlsMediaPlaylistEntry fromJSON(JSONObject jsonObj) throws JSONException {
        try {
            int version = jsonObj.getInt("version");
            HlsMediaPlaylistType type = HlsMediaPlaylistTypeProxy.fromJSON(jsonObj.getString("type"));
            HlsPlaylistType playlistType = HlsPlaylistTypeProxy.fromJSON(jsonObj.getString("playlistType"));
            String identifier = jsonObj.getString("identifier");
            String groupId = jsonObj.getString("groupId");
            String audioId = jsonObj.getString("audioId");
            String videoId = jsonObj.getString("videoId");
            String subtitlesId = jsonObj.getString("subtitlesId");
            String language = jsonObj.getString("language");
            String name = jsonObj.getString("name");
            String subformat = jsonObj.getString("subformat");
            boolean defaultMedia = jsonObj.getBoolean("defaultMedia");
            boolean autoselect = jsonObj.getBoolean("autoselect");
            boolean forced = jsonObj.getBoolean("forced");
            String url = jsonObj.getString("url");
            // The constructor takes its fifteen arguments by position. Adding a field means
            // keeping the reads above, this argument list and toJSON in matching order.
            return new HlsMediaPlaylistEntry(version, type, playlistType, identifier, groupId, audioId, videoId, subtitlesId, language, name, subformat, defaultMedia, autoselect, forced, url);
        } catch (Throwable thr) {
            throw new JSONException(thr.getMessage());
        }
    }

    /**
     * Exceptions while filling are swallowed. A null obj yields an empty JSONObject, and a failure
     * partway yields only the keys put before it.
     */
    public static JSONObject toJSON(HlsMediaPlaylistEntry obj) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("version", obj.getVersion());
            jsonObj.put("type", HlsMediaPlaylistTypeProxy.toJSON(obj.getType()));
            jsonObj.put("playlistType", HlsPlaylistTypeProxy.toJSON(obj.getPlaylistType()));
            jsonObj.put("identifier", obj.getIdentifier());
            jsonObj.put("groupId", obj.getGroupId());
            jsonObj.put("audioId", obj.getAudioId());
            jsonObj.put("videoId", obj.getVideoId());
            jsonObj.put("subtitlesId", obj.getSubtitlesId());
            jsonObj.put("language", obj.getLanguage());
            jsonObj.put("name", obj.getName());
            jsonObj.put("subformat", obj.getSubformat());
            jsonObj.put("defaultMedia", obj.getDefaultMedia());
            jsonObj.put("autoselect", obj.getAutoselect());
            jsonObj.put("forced", obj.getForced());
            jsonObj.put("url", obj.getUrl());
        } catch (Throwable thr) {
            // do nothing
        }
        return jsonObj;
    }

}
