package databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_deeplink, shown while a link is read.
 */
public class ActivityDeeplinkBinding extends ViewDataBinding {
    private ActivityDeeplinkBinding(View root) {
        super(root);
    }

    public static ActivityDeeplinkBinding bind(View root) {
        return new ActivityDeeplinkBinding(root);
    }
}
