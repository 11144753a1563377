package tv.cybedex.tucano.common.model.config;

import com.google.gson.annotations.SerializedName;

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

    public Environment getEnvironment() {
        return environment;
    }

    public ConfigFeatures getFeatures() {
        return features;
    }

    public ConfigOptions getOptions() {
        return options;
    }
}
