package common;

import android.content.Context;

import config.ConfigHelper;

import tv.cybedex.tucano.common.model.config.Config;

/**
 * The configuration a screen works with: the one the app got from the back end at its start.
 */
public final class ConfigLoader {
    private ConfigLoader() {
    }

    public static Config load(Context context, ConfigHelper configHelper) {
        return configHelper.getConfig();
    }
}
