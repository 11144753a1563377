package tv.cybedex.tucano.common.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import section.LoginSection;

public class ConfigOptions {
    /**
     * Id of the LandingPage a visitor who is not logged in starts on.
     */
    @SerializedName("defaultLandingPage")
    private int defaultLandingPage;
    /**
     * Whether users manage their account in the app (for one, reset their password).
     */
    @SerializedName("accountManagement")
    private boolean accountManagement;
    /**
     * Address of the back end's network check; the device's address is appended to it.
     */
    @SerializedName("networkCheckUrl")
    private String networkCheckUrl;
    /**
     * The ways to log in the login screen shows, in its order.
     */
    @SerializedName("loginSections")
    private List<LoginSection> loginSections;
    /**
     * ISO 4217 code of the currency prices are in ("EUR").
     */
    @SerializedName("tucanoCurrencyCode")
    private String tucanoCurrencyCode;
    /**
     * How VOD pictures are shown: "poster" or "cover".
     */
    @SerializedName("displayMode")
    private String displayMode;

    public int getDefaultLandingPage() {
        return defaultLandingPage;
    }

    public boolean getAccountManagement() {
        return accountManagement;
    }

    public String getNetworkCheckUrl() {
        return networkCheckUrl;
    }

    public List<LoginSection> getLoginSections() {
        return loginSections;
    }

    public String getTucanoCurrencyCode() {
        return tucanoCurrencyCode;
    }

    public String getDisplayMode() {
        return displayMode;
    }
}
