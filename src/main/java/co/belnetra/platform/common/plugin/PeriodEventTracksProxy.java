/*
 * Converts PeriodEventTracks to and from JSON without reading or writing any field. fromJSON
 * ignores its input and builds a new PeriodEventTracks, and toJSON always returns an empty object.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.PeriodEventTracks;

import org.json.JSONException;
import org.json.JSONObject;

public final class PeriodEventTracksProxy {

  public static PeriodEventTracks fromJSON(JSONObject jsonObj) throws JSONException {
    PeriodEventTracks javaObj = null;
    try {
  
          javaObj = new PeriodEventTracks();
      
    } catch (Throwable t) {
      throw new JSONException(t.getMessage());
    }
    
    return javaObj;
  }

  public static JSONObject toJSON(PeriodEventTracks javaObj) {
    JSONObject jsonObj = null;
    try {
      jsonObj = new JSONObject();
    } catch (Throwable t) {

    }
    
    return jsonObj;
  }

}
