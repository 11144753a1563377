/*
 * Converts AdaptationEventVideo to and from a JSON object with required "identifier" and "codec"
 * strings and five optional fields: longs bitrate, width and height, a float fps and a string
 * playbackQuality. AdaptationEventProxy uses it for the nested "video" object.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.AdaptationEventVideo;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdaptationEventVideoProxy {

    public static AdaptationEventVideo fromJSON(JSONObject j) throws JSONException {

        try {
            String identifier = j.getString("identifier");

            String codec = j.getString("codec");

            java.lang.Long bitrate = (j.isNull("bitrate") ? null : j.getLong("bitrate"));

            java.lang.Long width = (j.isNull("width") ? null : j.getLong("width"));

            java.lang.Long height = (j.isNull("height") ? null : j.getLong("height"));

            // fps is read with getDouble and narrowed to float. A float that was written out as a
            // double and read back this way gives the same float value.
            java.lang.Float fps = (j.isNull("fps") ? null : (float) j.getDouble("fps"));

            // The isNull check keeps a JSON null from being read by getString as the text of a
            // string.
            java.lang.String playbackQuality = (j.isNull("playbackQuality") ? null : j.getString("playbackQuality"));

            return new AdaptationEventVideo(identifier, codec, bitrate, width, height, fps, playbackQuality);
        } catch (Throwable unusedException) {
            throw new JSONException(unusedException.getMessage());
        }
    }

    public static JSONObject toJSON(AdaptationEventVideo i) {

        JSONObject result = null;

        try {
            result = new JSONObject();

            result.put("identifier", i.getIdentifier());

            result.put("codec", i.getCodec());

            result.put("bitrate", i.getBitrate());

            result.put("width", i.getWidth());

            result.put("height", i.getHeight());

            // stored as a double, like a primitive float would be
            result.put("fps", i.getFps() == null ? null : Double.valueOf(i.getFps().floatValue()));

            result.put("playbackQuality", i.getPlaybackQuality());

        } catch (Throwable unusedException) {
            // ignore
        }

        return result;
    }

}
