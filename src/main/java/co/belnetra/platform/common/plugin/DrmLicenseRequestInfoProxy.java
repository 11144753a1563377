/*
 * Converts DrmLicenseRequestInfo to and from a JSONObject, carrying its byte arrays as Base64
 * text. fromJSON maps optional fields that are JSON null or absent to Java null, requires token,
 * and rewraps every failure, including malformed Base64, as a JSONException. toJSON fills a new
 * object one field at a time.
 */
package co.belnetra.platform.common.plugin;

import android.util.Base64;

import co.belnetra.platform.common.DrmLicenseRequestInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class DrmLicenseRequestInfoProxy {
  public static DrmLicenseRequestInfo fromJSON(JSONObject j) throws JSONException {
    try {
      return new DrmLicenseRequestInfo(
        j.isNull("authMethod") ? null : j.getString("authMethod"),
        j.isNull("licenseRequestUri") ? null : j.getString("licenseRequestUri"),
        StringMapProxy.fromJSON(j.optJSONObject("licenseRequestHeaders")),
        j.isNull("applicationCertificateData") ? null : Base64.decode(j.getString("applicationCertificateData"), Base64.DEFAULT),
        j.isNull("key") ? null : Base64.decode(j.getString("key"), Base64.DEFAULT),
        j.isNull("drmLicenseInfoDuration") ? null : DrmLicenseInfoDurationProxy.fromJSON(j.getJSONObject("drmLicenseInfoDuration")),
        j.getString("token"),
        StringMapProxy.fromJSON(j.optJSONObject("extra"))
      );
    } catch (Throwable mpj__e) {
      // Only the message is carried over; the original exception type and stack trace are lost.
      throw new JSONException(mpj__e.getMessage());
    }
  }

  public static JSONObject toJSON(DrmLicenseRequestInfo m) {
    JSONObject j = null;
    try {
      j = new JSONObject();
      j.put("authMethod", m.getAuthMethod());
      j.put("licenseRequestUri", m.getLicenseRequestUri());
      j.put("licenseRequestHeaders", new JSONObject(m.getLicenseRequestHeaders()));
      // NO_WRAP keeps the Base64 text on one line, and a null certificate is written as JSON null.
      j.put("applicationCertificateData", m.getApplicationCertificateData() == null ? JSONObject.NULL : new String(Base64.encode(m.getApplicationCertificateData(), Base64.NO_WRAP), "US-ASCII"));
      j.put("key", new String(Base64.encode(m.getKey(), Base64.NO_WRAP), "US-ASCII"));
      j.put("drmLicenseInfoDuration", DrmLicenseInfoDurationProxy.toJSON(m.getDrmLicenseInfoDuration()));
      j.put("token", (m.getToken()));
      j.put("extra", new JSONObject(m.getExtra()));
    } catch (Throwable mpj__e) {
    }
    // If any put throws, the object comes back holding only the fields written before the failure.
    return j;
  }
}
