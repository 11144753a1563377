/*
 * Converts MetadataOs to and from JSON, with the title as text and the artwork bytes as Base64.
 */
package co.belnetra.platform.common.plugin;

import android.util.Base64;

import co.belnetra.platform.common.MetadataOs;

import org.json.JSONException;
import org.json.JSONObject;

public final class MetadataOsProxy {

    public static MetadataOs fromJSON(JSONObject jsonObj) throws JSONException {
        try {
            String fTitle = jsonObj.getString("title");
            // A missing or JSON-null artworkData gives a null array; title is required, and any
            // failure is rethrown as JSONException.
            byte[] fArtworkData = jsonObj.isNull("artworkData") ? null : Base64.decode(jsonObj.getString("artworkData"), 0);

            return new MetadataOs(fTitle, fArtworkData);
        } catch (Throwable t) {
            throw new JSONException(t.getMessage());
        }
    }

    public static JSONObject toJSON(MetadataOs thisObj) {
        JSONObject ret = null;

        try {
            ret = new JSONObject();
            ret.put("title", thisObj.getTitle());
            // NO_WRAP keeps the Base64 on one line, which fromJSON decodes with Base64.DEFAULT.
            ret.put("artworkData", new String(Base64.encode(thisObj.getArtworkData(), Base64.NO_WRAP), "US-ASCII"));
        } catch (Throwable t) {
        }

        return ret;
    }
}
