package sd;

/**
 * The checks of a password against the rules of the password policy.
 */
public final class PasswordRules {
    private PasswordRules() {
    }

    /**
     * True when the password holds one of the given special characters; none are given, none held.
     */
    public static boolean containsSpecialCharacter(String password, String specialCharacters) {
        for (char c : password.toCharArray()) {
            if (specialCharacters != null && specialCharacters.indexOf(c) >= 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsAlphabetic(String password) {
        return password.chars().anyMatch(Character::isLetter);
    }

    public static boolean containsNumber(String password) {
        return password.chars().anyMatch(Character::isDigit);
    }

    public static boolean containsLowercase(String password) {
        return password.chars().anyMatch(Character::isLowerCase);
    }

    public static boolean containsUppercase(String password) {
        return password.chars().anyMatch(Character::isUpperCase);
    }
}
