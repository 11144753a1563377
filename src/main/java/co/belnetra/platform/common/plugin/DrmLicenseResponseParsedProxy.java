/*
 * Converts DrmLicenseResponseParsed to and from a JSONObject. The license response bytes travel as
 * Base64 text, and the optional duration travels as a nested object through
 * DrmLicenseInfoDurationProxy.
 */
package co.belnetra.platform.common.plugin;

import android.util.Base64;

import co.belnetra.platform.common.DrmLicenseResponseParsed;

import org.json.JSONException;
import org.json.JSONObject;

public final class DrmLicenseResponseParsedProxy {
  public static DrmLicenseResponseParsed fromJSON(JSONObject j) throws JSONException {
    try {
      return new DrmLicenseResponseParsed(
        Base64.decode(j.getString("drmLicenseResponseForSystem"), Base64.DEFAULT),
        j.isNull("drmLicenseInfoDuration") ? null : DrmLicenseInfoDurationProxy.fromJSON(j.getJSONObject("drmLicenseInfoDuration"))
      );
    } catch (Throwable mpj__e) {
      throw new JSONException(mpj__e.getMessage());
    }
  }

  public static JSONObject toJSON(DrmLicenseResponseParsed m) {
    JSONObject j = null;
    try {
      j = new JSONObject();
      j.put("drmLicenseResponseForSystem", new String(Base64.encode(m.getDrmLicenseResponseForSystem(), Base64.NO_WRAP), "US-ASCII"));
      j.put("drmLicenseInfoDuration", DrmLicenseInfoDurationProxy.toJSON(m.getDrmLicenseInfoDuration()));
    } catch (Throwable mpj__e) {
    }
    // If encoding fails partway, j comes back partly filled rather than null.
    return j;
  }
}
