/*
 * Converts HlsMediaPlaylistEntryA objects to and from JSON objects, using the same key names in
 * both directions. The two enum fields travel as constant names through HlsMediaPlaylistTypeProxy
 * and HlsPlaylistTypeProxy. The two Date fields travel as text in one fixed pattern. fromJSON
 * fails with JSONException on any bad input, while toJSON never throws.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.HlsMediaPlaylistEntryA;
import co.belnetra.platform.common.HlsMediaPlaylistType;
import co.belnetra.platform.common.HlsPlaylistType;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class HlsMediaPlaylistEntryAProxy {

    /**
     * Required keys are read with getX calls, which throw when the key is missing. The three
     * optional keys are tested with isNull first, which is true both for an absent key and for
     * JSON null, so either form gives null.
     */
    public static HlsMediaPlaylistEntryA fromJSON(JSONObject jsonObj) throws JSONException {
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
            Long timestampMapMpegts = (jsonObj.isNull("timestampMapMpegts") ? null : jsonObj.getLong("timestampMapMpegts"));
            // The pattern has no fraction of a second and ends in Z, a numeric offset such as
            // +0100 with no colon. A new SimpleDateFormat is built for each call rather than
            // shared.
            Date timestampMapLocal = (jsonObj.isNull("timestampMapLocal") ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(jsonObj.getString("timestampMapLocal")));
            int targetDurationInS = jsonObj.getInt("targetDurationInS");
            Date programDateTime = (!jsonObj.isNull("programDateTime") ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(jsonObj.getString("programDateTime")) : null);
            return new HlsMediaPlaylistEntryA(version, type, playlistType, identifier, groupId, audioId, videoId, subtitlesId, language, name, subformat, defaultMedia, autoselect, forced, timestampMapMpegts, timestampMapLocal, targetDurationInS, programDateTime);
        } catch (Throwable thr) {
            // Only the message is carried over. The original exception, such as a ParseException
            // from a date or the RuntimeException from an enum proxy, is not attached as the
            // cause.
            throw new JSONException(thr.getMessage());
        }
    }

    /**
     * Any Throwable while filling is discarded, and the caller gets whatever keys were put before
     * it. A null obj makes the first getter throw, so the result is an empty object, not null.
     */
    public static JSONObject toJSON(HlsMediaPlaylistEntryA obj) {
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
            // optional fields are written as JSON null when absent
            jsonObj.put("timestampMapMpegts", obj.getTimestampMapMpegts() == null ? JSONObject.NULL : obj.getTimestampMapMpegts().longValue());
            // Formatting uses the device's default time zone and writes whole seconds. A Date
            // holding 1500 ms past a second therefore reads back through fromJSON 500 ms earlier.
            jsonObj.put("timestampMapLocal", obj.getTimestampMapLocal() == null ? JSONObject.NULL : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(obj.getTimestampMapLocal()));
            jsonObj.put("targetDurationInS", obj.getTargetDurationInS());
            jsonObj.put("programDateTime", obj.getProgramDateTime() == null ? JSONObject.NULL : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(obj.getProgramDateTime()));
        } catch (Throwable thr) {
            // do nothing
        }
        return jsonObj;
    }

}
