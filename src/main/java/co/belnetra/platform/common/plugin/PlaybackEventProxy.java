/*
 * Converts a PlaybackEvent to and from a JSON object with a string "reason" and a numeric "speed".
 * A missing field makes fromJSON throw a JSONException with the original message. toJSON swallows
 * failures: JSONObject.put rejects a NaN speed, so the returned object then holds only "reason".
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.PlaybackEvent;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlaybackEventProxy {

  public static PlaybackEvent fromJSON(JSONObject jsonObj) throws JSONException {
    PlaybackEvent javaObj = null;
    try {
  
          javaObj = new PlaybackEvent(
            jsonObj.getString("reason"),
            jsonObj.getDouble("speed"));
      
    } catch (Throwable t) {
      throw new JSONException(t.getMessage());
    }
    
    return javaObj;
  }

  public static JSONObject toJSON(PlaybackEvent javaObj) {
    JSONObject jsonObj = null;
    try {
      jsonObj = new JSONObject();
        jsonObj.put("reason",
          javaObj.getReason());
        jsonObj.put("speed",
          javaObj.getSpeed());
    } catch (Throwable t) {

    }
    
    return jsonObj;
  }

}
