/*
 * Converts a FastSeekEvent to and from a JSONObject whose only field is the long position.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.FastSeekEvent;

import org.json.JSONException;
import org.json.JSONObject;

public final class FastSeekEventProxy {
  public static FastSeekEvent fromJSON(JSONObject j) throws JSONException {
    try {
      // A missing or non-numeric position makes getLong throw, and the error is rethrown as a
      // JSONException with only the message.
      return new FastSeekEvent(
        j.getLong("position")
      );
    } catch (Throwable mpj__e) {
      throw new JSONException(mpj__e.getMessage());
    }
  }

  public static JSONObject toJSON(FastSeekEvent m) {
    JSONObject j = null;
    try {
      j = new JSONObject();
      j.put("position", (m.getPosition()));
    } catch (Throwable mpj__e) {
    }
    return j;
  }
}
