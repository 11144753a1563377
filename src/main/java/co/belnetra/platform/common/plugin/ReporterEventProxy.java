/*
 * Converts ReporterEvent to and from a flat JSONObject with eight keys. fromJSON needs every key
 * to be present, while toJSON writes whatever the getters return.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.ReporterEvent;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReporterEventProxy {
    /**
     * No key is optional here. A missing or JSON-null name, error or language fails getString, and
     * the catch rethrows that as a JSONException.
     */
    public static ReporterEvent fromJSON(JSONObject json) throws JSONException {
        try {
            String _name = json.getString("name");
            int _position = json.getInt("position");
            String _error = json.getString("error");
            int _bitrate = json.getInt("bitrate");
            int _width = json.getInt("width");
            int _height = json.getInt("height");
            String _language = json.getString("language");
            // JSON holds doubles, so speed is narrowed to float; for example, 0.1 is read back as
            // the float nearest to 0.1.
            float _speed = (float) json.getDouble("speed");
            return new ReporterEvent(_name, _position, _error, _bitrate, _width, _height, _language, _speed);
        } catch (Throwable t) {
            throw new JSONException(t.getMessage());
        }
    }

    public static JSONObject toJSON(ReporterEvent value) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("name", value.getName());
            json.put("position", value.getPosition());
            json.put("error", value.getError());
            json.put("bitrate", value.getBitrate());
            json.put("width", value.getWidth());
            json.put("height", value.getHeight());
            json.put("language", value.getLanguage());
            // Widening the float keeps its exact binary value, so 0.1f is written as
            // 0.10000000149011612 rather than 0.1.
            json.put("speed", (double)value.getSpeed());
        } catch (Throwable t) {
        }
        return json;
    }
}
