/*
 * Converts a PeriodEvent to and from a JSON object with a single "tracks" field, handing that
 * field to PeriodEventTracksProxy. fromJSON rethrows any failure as a JSONException carrying only
 * the message. toJSON swallows failures and returns whatever object it had built, possibly without
 * "tracks".
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.PeriodEvent;

import org.json.JSONException;
import org.json.JSONObject;

public final class PeriodEventProxy {

  public static PeriodEvent fromJSON(JSONObject jsonObj) throws JSONException {
    PeriodEvent javaObj = null;
    try {
  
          javaObj = new PeriodEvent(
            PeriodEventTracksProxy.fromJSON(jsonObj.getJSONObject("tracks")));
      
    } catch (Throwable t) {
      throw new JSONException(t.getMessage());
    }
    
    return javaObj;
  }

  public static JSONObject toJSON(PeriodEvent javaObj) {
    JSONObject jsonObj = null;
    try {
      jsonObj = new JSONObject();
        jsonObj.put("tracks",
          PeriodEventTracksProxy.toJSON(
            javaObj.getTracks()));
    } catch (Throwable t) {

    }
    
    return jsonObj;
  }

}
