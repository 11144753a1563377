package sd;

import java.util.Locale;

public final class LocaleUtils {
    private LocaleUtils() {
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
