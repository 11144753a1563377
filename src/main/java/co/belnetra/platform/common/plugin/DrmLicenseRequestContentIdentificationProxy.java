/*
 * Converts DrmLicenseRequestContentIdentification to and from JSON: a plain "contentKeyId" string
 * and a "manifestKeyId" byte array carried as Base64 text. fromJSON accepts either field as absent
 * or null, while toJSON stops at the first failure and returns what it has.
 */
package co.belnetra.platform.common.plugin;

import android.util.Base64;

import co.belnetra.platform.common.DrmLicenseRequestContentIdentification;

import org.json.JSONException;
import org.json.JSONObject;

public final class DrmLicenseRequestContentIdentificationProxy {

    public static DrmLicenseRequestContentIdentification fromJSON(JSONObject input) throws JSONException {
        try {
            // isNull is true both for a missing key and for a JSON null, so either case gives a
            // null field.
            String contentKeyId = input.isNull("contentKeyId") ? null : input.getString("contentKeyId");
            // Decodes with the default Base64 flags. Invalid text throws IllegalArgumentException,
            // which is rewrapped as JSONException.
            byte[] manifestKeyId = input.isNull("manifestKeyId") ? null : Base64.decode(input.getString("manifestKeyId"), 0);
            return new DrmLicenseRequestContentIdentification(contentKeyId, manifestKeyId);
        } catch (Throwable ex) {
            throw new JSONException(ex.getMessage());
        }
    }

    public static JSONObject toJSON(DrmLicenseRequestContentIdentification input) {
        JSONObject result = null;
        try {
            result = new JSONObject();
            // org.json's put removes the key when the value is null, so a null content key id
            // leaves no "contentKeyId" entry.
            result.put("contentKeyId", input.getContentKeyId());
            // A null manifest key id makes Base64.encode throw, which is swallowed below, so the
            // output then lacks "manifestKeyId" while keeping "contentKeyId".
            result.put("manifestKeyId", new String(Base64.encode(input.getManifestKeyId(), Base64.NO_WRAP), "US-ASCII"));
        } catch (Throwable ex) {
        }
        return result;
    }
}
