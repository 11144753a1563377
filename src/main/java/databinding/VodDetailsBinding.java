/*
 * Wraps an inflated activity_vod_details root: bind() passes it to the private constructor, which
 * looks up the toolbar, the pager of detail pages and the progress view by id once, so callers
 * reach them as final fields.
 */
package databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.calvaren.R;

import viewmodel.VodDetailsViewModel;

/**
 * Binding of activity_vod_details: the toolbar, the pages of details and the progress view.
 */
public class VodDetailsBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final ViewPager viewPager;
    public final View progressView;
    private VodDetailsViewModel viewModel;

    /**
     * Each lookup searches the root's view tree; a layout without one of these ids leaves that
     * field null.
     */
    private VodDetailsBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        viewPager = root.findViewById(R.id.view_pager);
        progressView = root.findViewById(R.id.progress_view);
    }

    public static VodDetailsBinding bind(View root) {
        return new VodDetailsBinding(root);
    }

    public void setViewModel(VodDetailsViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
