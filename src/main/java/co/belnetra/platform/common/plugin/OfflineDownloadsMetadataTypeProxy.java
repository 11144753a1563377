/*
 * Converts OfflineDownloadsMetadataType to and from the exact constant name used in JSON; the five
 * names round-trip unchanged.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.OfflineDownloadsMetadataType;

import org.json.JSONException;

public class OfflineDownloadsMetadataTypeProxy {

    /**
     * Matching is exact and case-sensitive, so "json" or null throws RuntimeException rather than
     * JSONException.
     */
    public static OfflineDownloadsMetadataType fromJSON(String x) throws JSONException {
        if ("BLOB".equals(x)) {
            return OfflineDownloadsMetadataType.BLOB;
        } else if ("IMAGE".equals(x)) {
            return OfflineDownloadsMetadataType.IMAGE;
        } else if ("LICENSE".equals(x)) {
            return OfflineDownloadsMetadataType.LICENSE;
        } else if ("STRING".equals(x)) {
            return OfflineDownloadsMetadataType.STRING;
        } else if ("JSON".equals(x)) {
            return OfflineDownloadsMetadataType.JSON;
        }

        throw new RuntimeException("invalid value " + x + " for OfflineDownloadsMetadataType");
    }

    public static String toJSON(OfflineDownloadsMetadataType x) {
        // A null value throws NullPointerException at the switch.
        switch (x) {
            case BLOB:
                return "BLOB";
            case IMAGE:
                return "IMAGE";
            case LICENSE:
                return "LICENSE";
            case STRING:
                return "STRING";
            case JSON:
                return "JSON";
        }

        // Reached only for a constant with no case above, so a new constant needs a case here and
        // a branch in fromJSON.
        throw new RuntimeException("invalid value for OfflineDownloadsMetadataType");
    }
}
