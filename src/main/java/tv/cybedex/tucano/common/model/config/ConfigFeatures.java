package tv.cybedex.tucano.common.model.config;

import com.google.gson.annotations.SerializedName;

public class ConfigFeatures {
    /**
     * Whether series are shown with the premium (VOD mod) label.
     */
    @SerializedName("showVodModForSerie")
    private boolean showVodModForSerie;
    /**
     * Whether a visitor may look around the app without logging in.
     */
    @SerializedName("discoverMode")
    private boolean discoverMode;
    /**
     * Whether the login screen first checks that the device is on the operator's network.
     */
    @SerializedName("loginWithNetworkCheck")
    private boolean loginWithNetworkCheck;
    /**
     * Whether offers may be bought in the app.
     */
    @SerializedName("subscriptionAllowed")
    private boolean subscriptionAllowed;

    public boolean getShowVodModForSerie() {
        return showVodModForSerie;
    }

    public boolean isDiscoverMode() {
        return discoverMode;
    }

    public boolean isLoginWithNetworkCheck() {
        return loginWithNetworkCheck;
    }

    public boolean isSubscriptionAllowed() {
        return subscriptionAllowed;
    }
}
