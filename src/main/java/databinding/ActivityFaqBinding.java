/*
 * Wraps the FAQ page's root view. It exposes no child views, only ways to inflate the layout or
 * bind an existing root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.calvaren.R;

/**
 * Binding of activity_faq: the container of the page.
 */
public class ActivityFaqBinding extends ViewDataBinding {
    private ActivityFaqBinding(View root) {
        super(root);
    }

    public static ActivityFaqBinding bind(View root) {
        return new ActivityFaqBinding(root);
    }

    public static ActivityFaqBinding inflate(LayoutInflater inflater) {
        // A null parent with attachToRoot false returns the root detached, so the caller must
        // attach it, for example as the content view.
        return bind(inflater.inflate(R.layout.activity_faq, null, false));
    }
}
