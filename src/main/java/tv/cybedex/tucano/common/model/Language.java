package tv.cybedex.tucano.common.model;

/**
 * A language the app can be shown in, named in its own language.
 */
public enum Language {
    ENGLISH("en", "English"),
    FRENCH("fr", "Français");

    private final String id;
    private final String name;

    Language(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The language of a language tag ("fr"), or null for a language the app is not translated
     * into.
     */
    public static Language fromString(String id) {
        for (Language language : values()) {
            if (language.id.equalsIgnoreCase(id)) {
                return language;
            }
        }
        return null;
    }
}
