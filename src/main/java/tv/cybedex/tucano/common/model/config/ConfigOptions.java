package tv.cybedex.tucano.common.model.config;

import com.google.gson.annotations.SerializedName;

public class ConfigOptions {
    /**
     * Id of the LandingPage a visitor who is not logged in starts on.
     */
    @SerializedName("defaultLandingPage")
    private int defaultLandingPage;

    public int getDefaultLandingPage() {
        return defaultLandingPage;
    }
}
