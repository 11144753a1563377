package tv.cybedex.tucano.feature.login.dialog;

/**
 * How the language picker shows: as a dialog over the screen that opened it.
 */
public enum LanguageDialogType {
    DIALOG(0);

    private final int value;

    LanguageDialogType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
