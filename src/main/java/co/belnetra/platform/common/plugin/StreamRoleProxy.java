/*
 * Maps StreamRole constants to and from plain strings for the JavaScript bridge. Each string is
 * spelled exactly like its constant, so converting a value out and back yields the same constant.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.StreamRole;

import org.json.JSONException;

public class StreamRoleProxy {

    /**
     * Matching is exact and case-sensitive, and any other text, including null, reaches the final
     * throw. For example, "main" fails with invalid value main for StreamRole. That failure is a
     * RuntimeException rather than the declared JSONException.
     */
    public static StreamRole fromJSON(String data) throws JSONException {
        if ("MAIN".equals(data)) return StreamRole.MAIN;
        if ("ALTERNATE".equals(data)) return StreamRole.ALTERNATE;
        if ("SUPPLEMENTARY".equals(data)) return StreamRole.SUPPLEMENTARY;
        if ("SIGN".equals(data)) return StreamRole.SIGN;
        if ("COMMENTARY".equals(data)) return StreamRole.COMMENTARY;
        if ("DUB".equals(data)) return StreamRole.DUB;
        if ("DESCRIPTION".equals(data)) return StreamRole.DESCRIPTION;
        if ("ENHANCED_AUDIO_INTELLIGIBILITY".equals(data)) return StreamRole.ENHANCED_AUDIO_INTELLIGIBILITY;
        if ("CAPTION".equals(data)) return StreamRole.CAPTION;
        if ("SUBTITLE".equals(data)) return StreamRole.SUBTITLE;
        if ("FORCED_SUBTITLE".equals(data)) return StreamRole.FORCED_SUBTITLE;
        if ("EASY_READER".equals(data)) return StreamRole.EASY_READER;
        if ("KARAOKE".equals(data)) return StreamRole.KARAOKE;
        throw new RuntimeException("invalid value " + data + " for StreamRole");
    }

    /**
     * A null value throws NullPointerException at the switch before default is reached. The
     * default branch runs only for a constant that has no case here.
     */
    public static String toJSON(StreamRole value) {
        switch (value) {
            case MAIN:
                return "MAIN";
            case ALTERNATE:
                return "ALTERNATE";
            case SUPPLEMENTARY:
                return "SUPPLEMENTARY";
            case SIGN:
                return "SIGN";
            case COMMENTARY:
                return "COMMENTARY";
            case DUB:
                return "DUB";
            case DESCRIPTION:
                return "DESCRIPTION";
            case ENHANCED_AUDIO_INTELLIGIBILITY:
                return "ENHANCED_AUDIO_INTELLIGIBILITY";
            case CAPTION:
                return "CAPTION";
            case SUBTITLE:
                return "SUBTITLE";
            case FORCED_SUBTITLE:
                return "FORCED_SUBTITLE";
            case EASY_READER:
                return "EASY_READER";
            case KARAOKE:
                return "KARAOKE";
            default:
                throw new RuntimeException("invalid value for StreamRole");
        }
    }

}
