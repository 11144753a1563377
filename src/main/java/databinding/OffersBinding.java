package databinding;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.calvaren.R;

/**
 * Binding of fragment_offers: the toolbar, the list of offers, its empty state and the button that
 * goes on without buying.
 */
public class OffersBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final RecyclerView recyclerView;
    public final EmptyStateBinding emptyState;
    public final Button addProductButton;

    private OffersBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        recyclerView = root.findViewById(R.id.recycler_view);
        emptyState = EmptyStateBinding.bind(root.findViewById(R.id.empty_state));
        addProductButton = root.findViewById(R.id.add_product_button);
    }

    public static OffersBinding bind(View root) {
        return new OffersBinding(root);
    }
}
