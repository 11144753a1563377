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
    /**
     * Whether VOD tiles show their title under the picture.
     */
    @SerializedName("showContentTitle")
    private boolean showContentTitle;
    /**
     * Whether VOD tiles show the label of their offer.
     */
    @SerializedName("showVodModLabel")
    private boolean showVodModLabel;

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

    public boolean getShowContentTitle() {
        return showContentTitle;
    }

    public boolean getShowVodModLabel() {
        return showVodModLabel;
    }
}
