/*
 * Converts ZenmetorPlayerPluginOptions to and from a JSON object in which every key is optional:
 * strings "analyticsAddress", "nanoCdnHost" and "uuid", a string array "domainNames" and a long
 * "logLevel". Absent or JSON null keys read as null and null fields are left out when writing, so
 * an empty object and all-null options map onto each other.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.ZenmetorPlayerPluginOptions;

import com.dorberel.djinni.JSONArrayIterator;
import com.dorberel.djinni.MapperIterator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ZenmetorPlayerPluginOptionsProxy {

    public static ZenmetorPlayerPluginOptions fromJSON(JSONObject j) throws JSONException {

        try {
            java.lang.String analyticsAddress = (j.isNull("analyticsAddress") ? null : j.getString("analyticsAddress"));

            java.lang.String nanoCdnHost = (j.isNull("nanoCdnHost") ? null : j.getString("nanoCdnHost"));

            // Each array element passes unchanged into an ArrayList of strings. This branch runs
            // only when the array is present and not null, and an empty array gives an empty list
            // rather than null.
            ArrayList<java.lang.String> domainNames = (j.isNull("domainNames") ? null : MapperIterator.mapToArrayList(new JSONArrayIterator<java.lang.String>(j.getJSONArray("domainNames")),  (v -> {
                return v;
            })));

            java.lang.Long logLevel = (j.isNull("logLevel") ? null : j.getLong("logLevel"));

            java.lang.String uuid = (j.isNull("uuid") ? null : j.getString("uuid"));

            return new ZenmetorPlayerPluginOptions(analyticsAddress, nanoCdnHost, domainNames, logLevel, uuid);
        } catch (Throwable unusedException) {
            throw new JSONException(unusedException.getMessage());
        }
    }

    public static JSONObject toJSON(ZenmetorPlayerPluginOptions i) {

        JSONObject result = null;

        try {
            result = new JSONObject();

            result.put("analyticsAddress", i.getAnalyticsAddress());

            result.put("nanoCdnHost", i.getNanoCdnHost());

            result.put("domainNames", i.getDomainNames() == null ? null : new JSONArray(i.getDomainNames()));

            result.put("logLevel", i.getLogLevel());

            result.put("uuid", i.getUuid());

        } catch (Throwable unusedException) {
            // ignore
        }

        return result;
    }

}
