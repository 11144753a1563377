package tv.cybedex.tucano.common.model.config;

import com.google.gson.annotations.SerializedName;

/**
 * The app configuration as the back end sends it.
 */
public class Config {
    @SerializedName("environment")
    private Environment environment;
    @SerializedName("features")
    private ConfigFeatures features;

    public Environment getEnvironment() {
        return environment;
    }

    public ConfigFeatures getFeatures() {
        return features;
    }
}
