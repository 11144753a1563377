package config;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.calvaren.R;

/**
 * The app's own settings: where its back end is.
 */
public final class AppConfig {
    /**
     * Preference holding the base URL of the back end; the resources hold the default.
     */
    public static final String KEY_BASE_URL = "base_url";

    private static final AppConfig INSTANCE = new AppConfig();
    private Context context;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Read at each call, so the REST client built next uses a changed setting.
     */
    public String getBaseUrl() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_BASE_URL, context.getString(R.string.base_url));
    }
}
