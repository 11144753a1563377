/*
 * Converts ReportViewOrigin values to and from upper-case names used in JSON. Each constant has
 * one fixed string, so both methods must list the same six names.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.ReportViewOrigin;

import org.json.JSONException;

public class ReportViewOriginProxy
{
    /**
     * Matching is exact and case-sensitive. Any other text, including null, throws
     * RuntimeException rather than the declared JSONException, so a caller that catches only
     * JSONException does not see it.
     */
    public static ReportViewOrigin fromJSON(String json) throws JSONException {
        if (("PLAYER").equals(json)) return ReportViewOrigin.PLAYER;
        if (("LIVE").equals(json)) return ReportViewOrigin.LIVE;
        if (("VOD").equals(json)) return ReportViewOrigin.VOD;
        if (("CATCHUP").equals(json)) return ReportViewOrigin.CATCHUP;
        if (("EPG").equals(json)) return ReportViewOrigin.EPG;
        if (("UNKNOWN").equals(json)) return ReportViewOrigin.UNKNOWN;
        throw new RuntimeException("invalid value "+json+" for ReportViewOrigin");
    }

    /**
     * A null value makes the switch throw NullPointerException before any case is checked.
     */
    public static String toJSON(ReportViewOrigin value) {
        switch (value) {
            case PLAYER: return "PLAYER";
            case LIVE: return "LIVE";
            case VOD: return "VOD";
            case CATCHUP: return "CATCHUP";
            case EPG: return "EPG";
            case UNKNOWN: return "UNKNOWN";
            default: throw new RuntimeException("invalid value for ReportViewOrigin");
        }
    }
}
