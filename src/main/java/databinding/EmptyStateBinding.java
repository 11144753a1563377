/*
 * Finds the message text of an empty list layout. Other bindings build this one from an included
 * view's root, so the lookup stays inside that view.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.calvaren.R;

/**
 * Binding of view_empty_state, the message of an empty list.
 */
public class EmptyStateBinding extends ViewDataBinding {
    public final TextView emptyMessage;

    private EmptyStateBinding(View root) {
        super(root);
        emptyMessage = root.findViewById(R.id.empty_message);
    }

    public static EmptyStateBinding bind(View root) {
        return new EmptyStateBinding(root);
    }
}
