package common;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Sets the typeface of text fields.
 */
public final class FontUtils {
    private FontUtils() {
    }

    /**
     * The field's text and hint in the typeface; a null typeface changes nothing.
     */
    public static void applyFont(TextView field, Typeface typeface) {
        if (typeface != null) {
            field.setTypeface(typeface);
        }
    }
}
