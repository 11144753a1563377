package utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The app's preferences.
 */
public final class Preferences {
    private final SharedPreferences preferences;

    private Preferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Preferences getInstance(Context context) {
        return new Preferences(context.getApplicationContext());
    }

    /**
     * 0 when none is kept.
     */
    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }
}
