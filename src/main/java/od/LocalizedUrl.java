package od;

/**
 * The key an image is known by in one language: its type, its id and the language.
 */
public final class LocalizedUrl {
    private LocalizedUrl() {
    }

    public static String build(String imageType, int id, String languageId) {
        return imageType + "/" + id + "/" + languageId;
    }
}
