/*
 * Groups filter criteria for stream adaptation: a bitrate, a list of StreamRole values and
 * video-specific criteria. The constructor stores all three without copying or checks, and
 * toString prints them in declaration order.
 */
package co.belnetra.platform.common;

import java.util.ArrayList;

public class StreamAdaptationFilter {
    /**
     * Primitive int, so it always holds a value, whereas role and video are references that may be
     * null.
     */
    final int bitrate;
    final ArrayList<StreamRole> role;

    /** Video-specific filters.  */
    final StreamAdaptationFilterVideo video;

    public StreamAdaptationFilter(
                int bitrate,
                ArrayList<StreamRole> role,
                StreamAdaptationFilterVideo video) {
        this.bitrate = bitrate;
        this.role = role;
        this.video = video;
    }

    public int getBitrate() {
        return bitrate;
    }

    public ArrayList<StreamRole> getRole() {
        return role;
    }

    public StreamAdaptationFilterVideo getVideo() {
        return video;
    }

    @Override
    public String toString() {
        return "StreamAdaptationFilter{" +
                "bitrate=" + bitrate +
                ",role=" + role +
                ",video=" + video +
                "}";
    }
}
