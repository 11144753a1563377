/*
 * Converts AdaptationEventAudio to and from a JSON object with required strings "identifier" and
 * "codec" and an optional long "bitrate". AdaptationEventProxy calls it for the nested "audio"
 * object.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.AdaptationEventAudio;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdaptationEventAudioProxy {

    public static AdaptationEventAudio fromJSON(JSONObject j) throws JSONException {

        try {
            String identifier = j.getString("identifier");

            String codec = j.getString("codec");

            // A missing or JSON null bitrate becomes null. On writing, a null bitrate goes to put
            // as an Object and removes the key, which again reads back as null.
            java.lang.Long bitrate = (j.isNull("bitrate") ? null : j.getLong("bitrate"));

            return new AdaptationEventAudio(identifier, codec, bitrate);
        } catch (Throwable unusedException) {
            throw new JSONException(unusedException.getMessage());
        }
    }

    public static JSONObject toJSON(AdaptationEventAudio i) {

        JSONObject result = null;

        try {
            result = new JSONObject();

            result.put("identifier", i.getIdentifier());

            result.put("codec", i.getCodec());

            result.put("bitrate", i.getBitrate());

        } catch (Throwable unusedException) {
            // ignore
        }

        return result;
    }

}
