package tv.cybedex.tucano.common.model.sso;

import com.google.gson.annotations.SerializedName;

/**
 * A TV operator whose customers can log in with the operator's account: its name, logo and the
 * address of its authorization page.
 */
public class SSOOperatorData {
    @SerializedName("name")
    private String name;
    @SerializedName("logoName")
    private String logoName;
    @SerializedName("enabled")
    private boolean enabled;
    @SerializedName("authorizationUrl")
    private String authorizationUrl;

    public String getName() {
        return name;
    }

    public String getLogoName() {
        return logoName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getAuthorizationUrl() {
        return authorizationUrl;
    }
}
