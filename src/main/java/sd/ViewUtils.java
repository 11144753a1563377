package sd;

import android.view.View;
import android.widget.TextView;

public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * Measures and draws the view again after its content changed.
     */
    public static void refresh(View view) {
        view.requestLayout();
        view.invalidate();
    }

    /**
     * With accessible labels a view is read out, a text view by its current text; without them it
     * is kept from accessibility services.
     */
    public static void setAccessibleLabels(View view, boolean accessible) {
        view.setImportantForAccessibility(accessible
                ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        if (view instanceof TextView) {
            view.setContentDescription(accessible ? ((TextView) view).getText() : null);
        }
    }
}
