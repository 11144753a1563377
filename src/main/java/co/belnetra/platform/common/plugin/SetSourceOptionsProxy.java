/*
 * Converts SetSourceOptions to and from JSON, treating all five fields as optional. The nested abr
 * and streaming objects go through their own proxies. A missing key and a JSON null both read back
 * as Java null, and toJSON leaves out any key whose value is null, so an unset option stays unset
 * after a round trip.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.SetSourceOptions;
import co.belnetra.platform.common.SetSourceOptionsAbr;
import co.belnetra.platform.common.SetSourceOptionsStreaming;

import org.json.JSONException;
import org.json.JSONObject;

public final class SetSourceOptionsProxy {
    public static SetSourceOptions fromJSON(JSONObject json) throws JSONException {
        try {
            // Boxed types let an absent option stay null, which keeps it distinct from false or
            // zero.
            Boolean _autoplay = null;
            if (!json.isNull("autoplay")) {
                _autoplay = json.getBoolean("autoplay");
            }
            String _origin = null;
            if (!json.isNull("origin")) {
                _origin = json.getString("origin");
            }
            Long _playerImplementationId = null;
            // getLong truncates a fractional number; for example, 12.9 is read as 12.
            if (!json.isNull("playerImplementationId")) {
                _playerImplementationId = json.getLong("playerImplementationId");
            }
            SetSourceOptionsAbr _abr = null;
            // When present, abr must be a JSON object. A string or number there fails
            // getJSONObject and becomes a JSONException.
            if (!json.isNull("abr")) {
                _abr = SetSourceOptionsAbrProxy.fromJSON(json.getJSONObject("abr"));
            }
            SetSourceOptionsStreaming _streaming = null;
            if (!json.isNull("streaming")) {
                _streaming = SetSourceOptionsStreamingProxy.fromJSON(json.getJSONObject("streaming"));
            }
            return new SetSourceOptions(_autoplay, _origin, _playerImplementationId, _abr, _streaming);
        } catch (Throwable t) {
            throw new JSONException(t.getMessage());
        }
    }

    public static JSONObject toJSON(SetSourceOptions value) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            // optional values are passed boxed; a null one leaves its key out
            json.put("autoplay", value.getAutoplay());
            json.put("origin", value.getOrigin());
            json.put("playerImplementationId", value.getPlayerImplementationId());
            // A null abr or streaming is not passed to its proxy, so its key is left out
            // and it reads back as null.
            json.put("abr", value.getAbr() == null ? null : SetSourceOptionsAbrProxy.toJSON(value.getAbr()));
            json.put("streaming", value.getStreaming() == null ? null : SetSourceOptionsStreamingProxy.toJSON(value.getStreaming()));
        } catch (Throwable t) {
        }
        return json;
    }
}
