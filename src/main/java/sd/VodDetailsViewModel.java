package sd;

import java.util.Locale;

/**
 * Language names as the track lists show them.
 */
public final class VodDetailsViewModel {

    private VodDetailsViewModel() {
    }

    /**
     * Starts the name with a capital, as some locales write language names in lower case:
     * "anglais" gives "Anglais". Empty text stays empty.
     */
    public static String formatLanguage(String language) {
        if (language.isEmpty()) {
            return language;
        }
        return language.substring(0, 1).toUpperCase(Locale.getDefault()) + language.substring(1);
    }
}
