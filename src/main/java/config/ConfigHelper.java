package config;

import tv.cybedex.tucano.common.model.config.Config;

/**
 * Holds the app configuration that the back end sends at start.
 */
public class ConfigHelper {
    private Config config;

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }
}
