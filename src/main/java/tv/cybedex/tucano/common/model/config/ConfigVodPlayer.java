package tv.cybedex.tucano.common.model.config;

import com.google.gson.annotations.SerializedName;

/**
 * Options of the VOD player.
 */
public class ConfigVodPlayer {
    /**
     * Whether the screens offer to cast with Google Cast.
     */
    @SerializedName("showGoogleCast")
    private boolean showGoogleCast;

    public boolean getShowGoogleCast() {
        return showGoogleCast;
    }
}
