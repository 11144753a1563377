package ee;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.calvaren.R;

/**
 * Binding of activity_recommendations: the toolbar above the container of the lists.
 */
public class RecommendationsListBinding extends ViewDataBinding {
    public final Toolbar toolbar;

    private RecommendationsListBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
    }

    public static RecommendationsListBinding bind(View root) {
        return new RecommendationsListBinding(root);
    }
}
