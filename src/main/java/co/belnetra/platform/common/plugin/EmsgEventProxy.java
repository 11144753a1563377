/*
 * Converts an EmsgEvent to and from a JSONObject whose single field is the long position.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.EmsgEvent;

import org.json.JSONException;
import org.json.JSONObject;

public final class EmsgEventProxy {
  public static EmsgEvent fromJSON(JSONObject j) throws JSONException {
    try {
      // getLong also accepts a numeric string or a fractional number and truncates it, so 12.9
      // becomes 12.
      return new EmsgEvent(
        j.getLong("position")
      );
    } catch (Throwable mpj__e) {
      throw new JSONException(mpj__e.getMessage());
    }
  }

  public static JSONObject toJSON(EmsgEvent m) {
    JSONObject j = null;
    try {
      j = new JSONObject();
      j.put("position", (m.getPosition()));
    } catch (Throwable mpj__e) {
    }
    return j;
  }
}
