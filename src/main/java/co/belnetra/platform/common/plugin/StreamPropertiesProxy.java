/*
 * Converts StreamProperties to and from a JSON object keyed url, type, scheme, server and company,
 * carrying type as its StreamType constant name through StreamTypeProxy.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.StreamProperties;
import co.belnetra.platform.common.StreamType;

import org.json.JSONException;
import org.json.JSONObject;

public final class StreamPropertiesProxy {

    /**
     * All five keys are required. A missing key, or a type name StreamTypeProxy rejects, is
     * rethrown as a JSONException that carries only the original message.
     */
    public static StreamProperties fromJSON(JSONObject data) throws JSONException {
        try {
            String url = data.getString("url");
            StreamType type = StreamTypeProxy.fromJSON(data.getString("type"));
            String scheme = data.getString("scheme");
            String server = data.getString("server");
            String company = data.getString("company");
            StreamProperties streamProperties = new StreamProperties(url, type, scheme, server, company);
            return streamProperties;
        } catch (Throwable t) {
            throw new JSONException(t.getMessage());
        }
    }

    /**
     * Any failure is swallowed, and the object built so far is returned. A null argument therefore
     * gives an empty object, and a getter returning null leaves its key out.
     */
    public static JSONObject toJSON(StreamProperties streamProperties) {
        JSONObject retVal = null;
        try {
            retVal = new JSONObject();
            retVal.put("url",streamProperties.getUrl());
            retVal.put("type",StreamTypeProxy.toJSON(streamProperties.getType()));
            retVal.put("scheme",streamProperties.getScheme());
            retVal.put("server",streamProperties.getServer());
            retVal.put("company",streamProperties.getCompany());
        } catch (Throwable t) {
        }
        return retVal;
    }

}
