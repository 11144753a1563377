package co.belnetra.platform.common.plugin;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the string maps (headers, parameters, properties) that travel as JSON objects. A missing
 * object gives null.
 */
final class StringMapProxy {
  static HashMap<String, String> fromJSON(JSONObject j) throws JSONException {
    if (j == null) {
      return null;
    }
    HashMap<String, String> map = new HashMap<>();
    for (Iterator<String> keys = j.keys(); keys.hasNext();) {
      String key = keys.next();
      map.put(key, j.getString(key));
    }
    return map;
  }
}
