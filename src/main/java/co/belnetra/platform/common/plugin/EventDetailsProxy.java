/*
 * Converts EventDetails to and from JSON as an empty object: fromJSON ignores what its argument
 * contains, and toJSON writes no fields.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.EventDetails;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventDetailsProxy {
  public static EventDetails fromJSON(JSONObject j) throws JSONException {
    try {
      // Any JSON object, even one with keys, yields a new instance built with no arguments.
      return new EventDetails(
        
      );
    } catch (Throwable mpj__e) {
      throw new JSONException(mpj__e.getMessage());
    }
  }

  public static JSONObject toJSON(EventDetails m) {
    JSONObject j = null;
    try {
      j = new JSONObject();
    } catch (Throwable mpj__e) {
    }
    return j;
  }
}
