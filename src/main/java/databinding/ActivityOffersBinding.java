package databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_offers: the container of the offers.
 */
public class ActivityOffersBinding extends ViewDataBinding {
    private ActivityOffersBinding(View root) {
        super(root);
    }

    public static ActivityOffersBinding bind(View root) {
        return new ActivityOffersBinding(root);
    }
}
