package tv.cybedex.tucano.common.model.config;

import com.google.gson.annotations.SerializedName;

public class ConfigModules {
    /**
     * Whether an account has several viewer profiles.
     */
    @SerializedName("profiles")
    private boolean profiles;

    public boolean isProfiles() {
        return profiles;
    }
}
