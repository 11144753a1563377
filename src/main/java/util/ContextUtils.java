package util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import utils.LanguagePreferences;

/**
 * Gives contexts the language the user picked for the app.
 */
public final class ContextUtils {
    private ContextUtils() {
    }

    /**
     * The base context when no language is picked; otherwise a context whose resources are those
     * of the picked language.
     */
    public static Context wrap(Context base) {
        String languageId = LanguagePreferences.getLanguageId(base);
        if (languageId == null) {
            return base;
        }
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(languageId));
        return base.createConfigurationContext(configuration);
    }
}
