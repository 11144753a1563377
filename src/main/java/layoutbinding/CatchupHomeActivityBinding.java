/*
 * View binding for the catch-up home layout that exposes its toolbar, looked up by id once when
 * the binding is made.
 */
package layoutbinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.calvaren.R;

/**
 * Binding of activity_catchup_home: the toolbar above the screen's container.
 */
public class CatchupHomeActivityBinding extends ViewDataBinding {
    public final Toolbar toolbar;

    private CatchupHomeActivityBinding(View root) {
        super(root);
        // findViewById gives null if the root has no view with this id.
        toolbar = root.findViewById(R.id.toolbar);
    }

    public static CatchupHomeActivityBinding bind(View root) {
        return new CatchupHomeActivityBinding(root);
    }
}
