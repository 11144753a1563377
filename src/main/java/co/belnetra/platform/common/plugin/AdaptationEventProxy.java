/*
 * Converts an AdaptationEvent to and from JSON. The optional nested "video" and "audio" objects go
 * to AdaptationEventVideoProxy and AdaptationEventAudioProxy, and the optional longs
 * "streamBitrate" and "estimatedBandwidth" are read directly. Every field may be absent, so an
 * empty object yields an event with all four values null.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.AdaptationEvent;
import co.belnetra.platform.common.AdaptationEventAudio;
import co.belnetra.platform.common.AdaptationEventVideo;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdaptationEventProxy {

    public static AdaptationEvent fromJSON(JSONObject j) throws JSONException {

        try {
            AdaptationEventVideo video = (j.isNull("video") ? null : AdaptationEventVideoProxy.fromJSON(j.getJSONObject("video")));

            AdaptationEventAudio audio = (j.isNull("audio") ? null : AdaptationEventAudioProxy.fromJSON(j.getJSONObject("audio")));

            java.lang.Long streamBitrate = (j.isNull("streamBitrate") ? null : j.getLong("streamBitrate"));

            java.lang.Long estimatedBandwidth = (j.isNull("estimatedBandwidth") ? null : j.getLong("estimatedBandwidth"));

            return new AdaptationEvent(video, audio, streamBitrate, estimatedBandwidth);
        } catch (Throwable unusedException) {
            throw new JSONException(unusedException.getMessage());
        }
    }

    public static JSONObject toJSON(AdaptationEvent i) {

        JSONObject result = null;

        try {
            result = new JSONObject();

            // Absent video or audio is written as an explicit JSONObject.NULL, so the key stays
            // with a null value. A null streamBitrate or estimatedBandwidth removes its key
            // instead. fromJSON treats both forms as null through isNull.
            result.put("video", (i.getVideo() == null ? JSONObject.NULL : AdaptationEventVideoProxy.toJSON(i.getVideo())));

            result.put("audio", (i.getAudio() == null ? JSONObject.NULL : AdaptationEventAudioProxy.toJSON(i.getAudio())));

            result.put("streamBitrate", i.getStreamBitrate());

            result.put("estimatedBandwidth", i.getEstimatedBandwidth());

        } catch (Throwable unusedException) {
            // ignore
        }

        return result;
    }

}
