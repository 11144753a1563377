/*
 * Maps TrackType constants to and from their exact upper-case names. Matching is case-sensitive,
 * so "video" is rejected.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.TrackType;

import org.json.JSONException;

public class TrackTypeProxy {
    public static TrackType fromJSON(String obj) throws JSONException {
        if("VIDEO".equals(obj)) {
            return TrackType.VIDEO;
        }
        else if("AUDIO".equals(obj)) {
            return TrackType.AUDIO;
        }
        else if("TEXT".equals(obj)) {
            return TrackType.TEXT;
        }
        else if("DATA".equals(obj)) {
            return TrackType.DATA;
        }
        else if("NOT_SUPPORTED".equals(obj)) {
            return TrackType.NOT_SUPPORTED;
        }

        // This throws RuntimeException rather than JSONException. Callers such as TrackProxy catch
        // Throwable and rewrap it. A null input also ends here.
        throw new RuntimeException("invalid value " + obj + " for TrackType");
    }

    public static String toJSON(TrackType obj) {
        // A null obj makes the switch throw NullPointerException before any case is tried.
        switch(obj) {
            case VIDEO:
                return "VIDEO";
            case AUDIO:
                return "AUDIO";
            case TEXT:
                return "TEXT";
            case DATA:
                return "DATA";
            case NOT_SUPPORTED:
                return "NOT_SUPPORTED";
            default:
                // This is reached only by a constant not listed above.
                throw new RuntimeException("invalid value for TrackType");
        }
    }
}
