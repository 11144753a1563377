package tv.cybedex.tucano.common.model.config;

import com.google.gson.annotations.SerializedName;

public class ConfigFeatures {
    /**
     * Whether series are shown with the premium (VOD mod) label.
     */
    @SerializedName("showVodModForSerie")
    private boolean showVodModForSerie;

    public boolean getShowVodModForSerie() {
        return showVodModForSerie;
    }
}
