package sd;

import android.content.Context;

import java.util.Locale;

public final class LocaleUtils {
    private LocaleUtils() {
    }

    /**
     * The language the app shows: the one the user picked, else the device's.
     */
    public static String getLocale(Context context) {
        String languageId = utils.LanguagePreferences.getLanguageId(context);
        return languageId != null ? languageId : Locale.getDefault().getLanguage();
    }

    /**
     * "fr" or "fr_FR" or "fr-FR" to a Locale; null or empty gives the device's locale.
     */
    public static Locale toLocale(String language) {
        if (language == null || language.isEmpty()) {
            return Locale.getDefault();
        }
        return Locale.forLanguageTag(language.replace('_', '-'));
    }
}
