package sd;

import android.view.View;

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
}
