/*
 * Holds the consent settings' toolbar and section list, each found once under the root. Inflate
 * builds the layout without a parent and hands its root to bind, which runs the lookups.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.calvaren.R;

/**
 * Binding of activity_manage_consent, the consent settings: the toolbar and the list of sections.
 */
public class ActivityManageConsentBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final RecyclerView recyclerView;

    /**
     * Both lookups run against root, so a root from another layout leaves the fields null.
     */
    private ActivityManageConsentBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    public static ActivityManageConsentBinding inflate(LayoutInflater inflater) {
        // The returned root has no parent yet, so the caller must set it as content before the
        // toolbar or the list can show.
        return bind(inflater.inflate(R.layout.activity_manage_consent, null, false));
    }

    public static ActivityManageConsentBinding bind(View root) {
        return new ActivityManageConsentBinding(root);
    }
}
