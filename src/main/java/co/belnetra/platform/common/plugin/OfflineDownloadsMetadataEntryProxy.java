/*
 * Converts OfflineDownloadsMetadataEntry to and from a JSON object with id, type and extraInfo
 * fields, storing the type as its constant name.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.OfflineDownloadsMetadataEntry;
import co.belnetra.platform.common.OfflineDownloadsMetadataType;

import org.json.JSONException;
import org.json.JSONObject;

public final class OfflineDownloadsMetadataEntryProxy {

    /**
     * All three fields are required; a missing key or an unknown type name is rethrown as
     * JSONException with the original message.
     */
    public static OfflineDownloadsMetadataEntry fromJSON(JSONObject jsonObj) throws JSONException {
        try {
            String fId = jsonObj.getString("id");
            OfflineDownloadsMetadataType fType = OfflineDownloadsMetadataTypeProxy.fromJSON(jsonObj.getString("type"));
            String fExtraInfo = jsonObj.getString("extraInfo");

            return new OfflineDownloadsMetadataEntry(fId, fType, fExtraInfo);
        } catch (Throwable t) {
            throw new JSONException(t.getMessage());
        }
    }

    public static JSONObject toJSON(OfflineDownloadsMetadataEntry thisObj) {
        JSONObject ret = null;

        try {
            ret = new JSONObject();
            ret.put("id", thisObj.getId());
            // Written as the name string that OfflineDownloadsMetadataTypeProxy.fromJSON reads
            // back.
            ret.put("type", OfflineDownloadsMetadataTypeProxy.toJSON(thisObj.getType()));
            ret.put("extraInfo", thisObj.getExtraInfo());
        } catch (Throwable t) {
        }

        return ret;
    }
}
