/*
 * Converts HlsAlternateMedia to and from a JSONObject, with the media type carried in the string
 * form that HlsMediaPlaylistTypeProxy uses.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.HlsAlternateMedia;

import org.json.JSONException;
import org.json.JSONObject;

public final class HlsAlternateMediaProxy {
  public static HlsAlternateMedia fromJSON(JSONObject j) throws JSONException {
    try {
      // url, language and assocLanguage become null when they are JSON null or absent. Every other
      // key is required, and getBoolean also accepts the strings "true" and "false" in any letter
      // case.
      return new HlsAlternateMedia(
        HlsMediaPlaylistTypeProxy.fromJSON(j.getString("type")),
        j.isNull("url") ? null : j.getString("url"),
        j.getString("identifier"),
        j.getString("groupId"),
        j.isNull("language") ? null : j.getString("language"),
        j.isNull("assocLanguage") ? null : j.getString("assocLanguage"),
        j.getString("name"),
        j.getBoolean("isDefault"),
        j.getBoolean("autoselect"),
        j.getBoolean("forced")
      );
    } catch (Throwable mpj__e) {
      throw new JSONException(mpj__e.getMessage());
    }
  }

  public static JSONObject toJSON(HlsAlternateMedia m) {
    JSONObject j = null;
    try {
      j = new JSONObject();
      j.put("type", HlsMediaPlaylistTypeProxy.toJSON(m.getType()));
      // JSONObject.put with a null value removes the key, so optional fields that are null are
      // left out of the output instead of being written as null.
      j.put("url", m.getUrl());
      j.put("identifier", (m.getIdentifier()));
      j.put("groupId", (m.getGroupId()));
      j.put("language", m.getLanguage());
      j.put("assocLanguage", m.getAssocLanguage());
      j.put("name", (m.getName()));
      j.put("isDefault", (m.getIsDefault()));
      j.put("autoselect", (m.getAutoselect()));
      j.put("forced", (m.getForced()));
    } catch (Throwable mpj__e) {
    }
    return j;
  }
}
