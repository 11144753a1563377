package tv.cybedex.tucano.common.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import tv.cybedex.tucano.common.model.sso.SSOOperatorData;
import tv.cybedex.tucano.core.restservice.BaseResult;

/**
 * The app configuration as the back end sends it.
 */
public class Config extends BaseResult {
    @SerializedName("environment")
    private Environment environment;
    @SerializedName("features")
    private ConfigFeatures features;
    @SerializedName("options")
    private ConfigOptions options;
    @SerializedName("modules")
    private ConfigModules modules;
    @SerializedName("ssoOperatorOptions")
    private SsoOperatorOptions ssoOperatorOptions;
    @SerializedName("ssoSocialOptions")
    private SsoSocialOptions ssoSocialOptions;
    @SerializedName("gdprOptions")
    private GdprOptions gdprOptions;
    @SerializedName("resetPasswordOptions")
    private ResetPasswordOptions resetPasswordOptions;
    @SerializedName("allowsNewsOptions")
    private AllowsNewsOptions allowsNewsOptions;
    @SerializedName("vodPlayer")
    private ConfigVodPlayer vodPlayer;
    @SerializedName("skinOptions")
    private SkinOptions skinOptions;

    public Environment getEnvironment() {
        return environment;
    }

    public ConfigFeatures getFeatures() {
        return features;
    }

    public ConfigOptions getOptions() {
        return options;
    }

    public ConfigModules getModules() {
        return modules;
    }

    public SsoOperatorOptions getSsoOperatorOptions() {
        return ssoOperatorOptions;
    }

    public SsoSocialOptions getSsoSocialOptions() {
        return ssoSocialOptions;
    }

    public GdprOptions getGdprOptions() {
        return gdprOptions;
    }

    public ResetPasswordOptions getResetPasswordOptions() {
        return resetPasswordOptions;
    }

    public AllowsNewsOptions getAllowsNewsOptions() {
        return allowsNewsOptions;
    }

    public ConfigVodPlayer getVodPlayer() {
        return vodPlayer;
    }

    public SkinOptions getSkinOptions() {
        return skinOptions;
    }

    /**
     * Login through a TV operator's account: the operators, shown as a mosaic or behind a button,
     * and the address their authorization pages send the user back to.
     */
    public static class SsoOperatorOptions {
        @SerializedName("mosaic")
        private boolean mosaic;
        @SerializedName("redirectURI")
        private String redirectURI;
        @SerializedName("operators")
        private List<SSOOperatorData> operators;

        public boolean isMosaic() {
            return mosaic;
        }

        public String getRedirectURI() {
            return redirectURI;
        }

        public List<SSOOperatorData> getOperators() {
            return operators;
        }
    }

    /**
     * Login through a social network.
     */
    public static class SsoSocialOptions {
        @SerializedName("loginWithSsoSocial")
        private boolean loginWithSsoSocial;
        @SerializedName("ssoSocial")
        private List<SsoSocialData> ssoSocial;

        public boolean isLoginWithSsoSocial() {
            return loginWithSsoSocial;
        }

        public List<SsoSocialData> getSsoSocial() {
            return ssoSocial;
        }
    }

    /**
     * The look of the screens: whether the carousels' pictures fade into the page.
     */
    public static class SkinOptions {
        @SerializedName("showSliderGradient")
        private Boolean showSliderGradient;

        public Boolean getShowSliderGradient() {
            return showSliderGradient;
        }
    }

    public static class GdprOptions {
        /**
         * Whether the consent screen opens after a login that the back end says needs consent.
         */
        @SerializedName("displayConsentScreen")
        private boolean displayConsentScreen;

        public boolean getDisplayConsentScreen() {
            return displayConsentScreen;
        }
    }

    public static class ResetPasswordOptions {
        /**
         * A page of the operator's site where passwords are reset; empty when the app does it.
         */
        @SerializedName("externalResetPasswordLink")
        private String externalResetPasswordLink;

        public String getExternalResetPasswordLink() {
            return externalResetPasswordLink;
        }
    }

    /**
     * The sign-up's boxes for news: whether they may be ticked, and whether they start ticked.
     */
    public static class AllowsNewsOptions {
        @SerializedName("enabled")
        private Boolean enabled;
        @SerializedName("allowNews")
        private Boolean allowNews;

        public Boolean getEnabled() {
            return enabled;
        }

        public Boolean getAllowNews() {
            return allowNews;
        }
    }
}
