/*
 * Maps StreamType constants to and from their exact names, so stream types can travel between the
 * script and native code as strings.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.StreamType;

import org.json.JSONException;

public class StreamTypeProxy {

    /**
     * Case-sensitive exact match; unknown text or null throws a RuntimeException naming the value.
     */
    public static StreamType fromJSON(String data) throws JSONException {
        if ("AUTODETECT".equals(data)) return StreamType.AUTODETECT;
        if ("HLS".equals(data)) return StreamType.HLS;
        if ("DASH".equals(data)) return StreamType.DASH;
        if ("SMOOTH".equals(data)) return StreamType.SMOOTH;
        if ("YOUTUBE".equals(data)) return StreamType.YOUTUBE;
        if ("OTHER".equals(data)) return StreamType.OTHER;
        throw new RuntimeException("invalid value " + data + " for StreamType");
    }

    /**
     * A null value throws at the switch; the default branch runs only for a constant with no case.
     */
    public static String toJSON(StreamType value) {
        switch (value) {
            case AUTODETECT:
                return "AUTODETECT";
            case HLS:
                return "HLS";
            case DASH:
                return "DASH";
            case SMOOTH:
                return "SMOOTH";
            case YOUTUBE:
                return "YOUTUBE";
            case OTHER:
                return "OTHER";
            default:
                throw new RuntimeException("invalid value for StreamType");
        }
    }

}
