/*
 * Wraps the divider layout, which has no child fields. Inflate creates it, and the caller adds the
 * returned root to a container.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.calvaren.R;

/**
 * Binding of login_divider, the line between two login options.
 */
public class DividerBinding extends ViewDataBinding {

    private DividerBinding(View root) {
        super(root);
    }

    public static DividerBinding bind(View root) {
        return new DividerBinding(root);
    }

    public static DividerBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so the root stays detached until it is added.
        return bind(inflater.inflate(R.layout.login_divider, null, false));
    }
}
