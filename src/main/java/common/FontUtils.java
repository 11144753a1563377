package common;

import android.graphics.Typeface;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Sets the typeface of text fields.
 */
public final class FontUtils {
    private FontUtils() {
    }

    /**
     * The field's text, hint and error in the typeface; a null typeface changes nothing.
     */
    public static void applyFont(TextInputLayout layout, Typeface typeface) {
        if (typeface == null) {
            return;
        }
        layout.setTypeface(typeface);
        if (layout.getEditText() != null) {
            layout.getEditText().setTypeface(typeface);
        }
    }
}
