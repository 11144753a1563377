/*
 * Looks up eight views of the category list screen by id, once per bind, and exposes them as
 * fields. Through these, callers page the categories, fill the content and show or hide the
 * progress.
 */
package databinding;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.calvaren.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Binding of activity_category_list: the app bar with the toolbar, the pages of the categories
 * and their tabs; below, the other content; the progress while it loads.
 */
public class CategoryListActivityBinding extends ViewDataBinding {
    public final AppBarLayout appBarLayout;
    public final Toolbar toolbar;
    /**
     * This is the support-library ViewPager, so its adapter must be a PagerAdapter, not a
     * RecyclerView adapter.
     */
    public final ViewPager viewPager;
    public final View categoryTabsContainer;
    public final NestedScrollView scrollView;
    public final View contentView;
    /**
     * Typed as ViewGroup so callers can add child views to it. The tab container, the content view
     * and the progress bar are plain Views.
     */
    public final ViewGroup secondaryContainer;
    public final View progressBar;

    /**
     * An id absent under root leaves its field null.
     */
    private CategoryListActivityBinding(View root) {
        super(root);
        appBarLayout = root.findViewById(R.id.app_bar_layout);
        toolbar = root.findViewById(R.id.toolbar);
        viewPager = root.findViewById(R.id.view_pager);
        categoryTabsContainer = root.findViewById(R.id.category_tabs_container);
        scrollView = root.findViewById(R.id.scroll_view);
        contentView = root.findViewById(R.id.content_view);
        secondaryContainer = root.findViewById(R.id.secondary_container);
        progressBar = root.findViewById(R.id.progress_bar);
    }

    public static CategoryListActivityBinding bind(View root) {
        return new CategoryListActivityBinding(root);
    }
}
