package utils;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * The language the user picked for the app, kept in the app preferences as a language tag ("fr").
 */
public final class LanguagePreferences {
    private static final String KEY_LANGUAGE_ID = "language_id";

    private LanguagePreferences() {
    }

    /**
     * Null until a language is picked.
     */
    public static String getLanguageId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_LANGUAGE_ID, null);
    }

    public static void setLanguageId(Context context, String languageId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_LANGUAGE_ID, languageId).apply();
    }
}
