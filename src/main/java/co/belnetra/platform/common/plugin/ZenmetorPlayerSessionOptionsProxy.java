/*
 * Converts ZenmetorPlayerSessionOptions to and from a JSON object whose five keys are all
 * optional: the booleans "isBksUrl", "sessionTeardown" and "sessionKeepAlive", a long
 * "sessionKeepAliveFrequencyMs" and a string "gdprPreference".
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.ZenmetorPlayerSessionOptions;

import org.json.JSONException;
import org.json.JSONObject;

public final class ZenmetorPlayerSessionOptionsProxy {

    public static ZenmetorPlayerSessionOptions fromJSON(JSONObject j) throws JSONException {

        try {
            // Each field goes through the same isNull check, so a missing key and an explicit JSON
            // null both become a null Boolean, Long or String rather than false, zero or text.
            java.lang.Boolean isBksUrl = (j.isNull("isBksUrl") ? null : j.getBoolean("isBksUrl"));

            java.lang.Boolean sessionTeardown = (j.isNull("sessionTeardown") ? null : j.getBoolean("sessionTeardown"));

            java.lang.Boolean sessionKeepAlive = (j.isNull("sessionKeepAlive") ? null : j.getBoolean("sessionKeepAlive"));

            java.lang.Long sessionKeepAliveFrequencyMs = (j.isNull("sessionKeepAliveFrequencyMs") ? null : j.getLong("sessionKeepAliveFrequencyMs"));

            java.lang.String gdprPreference = (j.isNull("gdprPreference") ? null : j.getString("gdprPreference"));

            return new ZenmetorPlayerSessionOptions(isBksUrl, sessionTeardown, sessionKeepAlive, sessionKeepAliveFrequencyMs, gdprPreference);
        } catch (Throwable unusedException) {
            throw new JSONException(unusedException.getMessage());
        }
    }

    public static JSONObject toJSON(ZenmetorPlayerSessionOptions i) {

        JSONObject result = null;

        try {
            result = new JSONObject();

            // Null fields go to put as Objects, which removes the key. So the object written for
            // all-null options is empty and reads back as all-null options.
            result.put("isBksUrl", i.getIsBksUrl());

            result.put("sessionTeardown", i.getSessionTeardown());

            result.put("sessionKeepAlive", i.getSessionKeepAlive());

            result.put("sessionKeepAliveFrequencyMs", i.getSessionKeepAliveFrequencyMs());

            result.put("gdprPreference", i.getGdprPreference());

        } catch (Throwable unusedException) {
            // ignore
        }

        return result;
    }

}
