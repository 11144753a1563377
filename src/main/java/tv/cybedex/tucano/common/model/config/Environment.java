package tv.cybedex.tucano.common.model.config;

import com.google.gson.annotations.SerializedName;

public class Environment {
    @SerializedName("defaultLanguage")
    private String defaultLanguage;
    /**
     * Scheme of the links that open a screen of the app, e.g. "beemix://".
     */
    @SerializedName("internalLinkName")
    private String internalLinkName;
    /**
     * Sign-up page of the operator's site; empty when the app signs users up itself.
     */
    @SerializedName("signUpUrl")
    private String signUpUrl;
    /**
     * Login and password the login screen is filled with (test environments).
     */
    @SerializedName("loginPrefill")
    private String loginPrefill;
    @SerializedName("passwordPrefill")
    private String passwordPrefill;
    /**
     * The app's key at the audience measurement (the Reporter's sessions).
     */
    @SerializedName("analyticsKey")
    private String analyticsKey;
    /**
     * Application id of the Cast receiver that plays the app's streams.
     */
    @SerializedName("receiverId")
    private String receiverId;

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public String getInternalLinkName() {
        return internalLinkName;
    }

    public String getSignUpUrl() {
        return signUpUrl;
    }

    public String getLoginPrefill() {
        return loginPrefill;
    }

    public String getPasswordPrefill() {
        return passwordPrefill;
    }

    public String getAnalyticsKey() {
        return analyticsKey;
    }

    public String getReceiverId() {
        return receiverId;
    }
}
