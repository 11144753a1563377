package tv.cybedex.tucano.common.model.config;

import com.google.gson.annotations.SerializedName;

/**
 * A social network that users can log in with: its type ("google", "facebook", ...), the address
 * of its authorization page and the callback the back end takes the answer on.
 */
public class SsoSocialData {
    @SerializedName("type")
    private String type;
    @SerializedName("name")
    private String name;
    @SerializedName("enabled")
    private boolean enabled;
    @SerializedName("authorizationUrl")
    private String authorizationUrl;
    @SerializedName("callback")
    private String callback;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getAuthorizationUrl() {
        return authorizationUrl;
    }

    public String getCallback() {
        return callback;
    }
}
