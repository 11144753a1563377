package sd;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.calvaren.R;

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

    public static void showToast(android.content.Context context, String message) {
        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }

    public static void invisible(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Visible, or else gone.
     */
    public static void setVisible(View view, boolean visible) {
        setVisibility(view, visible, View.GONE);
    }

    /**
     * Visible, or else the given visibility (GONE or INVISIBLE).
     */
    public static void setVisibility(View view, boolean visible, int otherwise) {
        view.setVisibility(visible ? View.VISIBLE : otherwise);
    }

    public static void setVisibleOr(View view, boolean visible, int otherwise) {
        setVisibility(view, visible, otherwise);
    }

    public static void requestFocus(View view) {
        view.requestFocus();
    }

    public static void setDrawable(ImageView view, Resources resources, int drawableRes) {
        view.setImageDrawable(ResourcesCompat.getDrawable(resources, drawableRes, view.getContext().getTheme()));
    }

    /**
     * A rule of the password policy in force shows in the colour of a rule not yet met; one not in
     * force is hidden.
     */
    public static void setRequirementColor(TextView view, Boolean inForce) {
        setVisible(view, Boolean.TRUE.equals(inForce));
        view.setTextColor(ContextCompat.getColor(view.getContext(), R.color.primary_3_color));
    }
}
