/*
 * Null-tolerant text checks. The instance methods are reached through one shared object under four
 * field names; the static ones test characters and need non-null text.
 */
package sd;

public final class StringUtils {
    public static final StringUtils INSTANCE = new StringUtils();
    /**
     * validator, Companion and helper all refer to the object in INSTANCE.
     */
    public static final StringUtils validator = INSTANCE;
    public static final StringUtils Companion = INSTANCE;
    public static final StringUtils helper = INSTANCE;

    private StringUtils() {
    }

    public boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * True for the address of the blank page, "about:blank", which opens nothing.
     */
    public boolean isBlankUrl(String url) {
        // Trimming and ignoring case make " About:Blank " match too.
        return url != null && url.trim().equalsIgnoreCase("about:blank");
    }

    public boolean isNullOrEmpty(CharSequence text) {
        return isEmpty(text);
    }

    /**
     * Holds more than blanks.
     */
    public boolean isValid(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /**
     * Unlike the instance methods, these dereference text directly, so a null text throws
     * NullPointerException.
     */
    public static boolean hasUppercase(String text) {
        return text.chars().anyMatch(Character::isUpperCase);
    }

    public static boolean hasNumber(String text) {
        return text.chars().anyMatch(Character::isDigit);
    }

    /**
     * Holds one of the given characters.
     */
    public static boolean hasSpecialCharacter(String text, String specialCharacters) {
        return specialCharacters != null && text.chars().anyMatch(c -> specialCharacters.indexOf(c) >= 0);
    }
}
