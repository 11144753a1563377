/*
 * Feeds a ViewPager one fragment page per category, then one per asset, with titles for the tabs.
 * Both lists are the adapter's own copies, and each setter replaces its list whole and notifies
 * the pager. Any page index at or past the category count maps into the asset list.
 */
package ui;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;
import tv.cybedex.tucano.feature.home.HomeSubFragment;

/**
 * A page per category, then per asset of a catalog, its tile (HomeSubFragment), titled with its
 * title (for the tabs).
 */
public class CategoryPagerAdapter extends FragmentStatePagerAdapter {
    private final List<BasicCategory> categories = new ArrayList<>();
    private final List<AssetItem> assets = new ArrayList<>();

    public CategoryPagerAdapter(Context context, FragmentManager fragmentManager) {
        // With this behavior only the page on screen is resumed; the other kept pages stay
        // started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void setCategories(List<BasicCategory> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    /**
     * The catalog's assets, each a page after the categories.
     */
    public void setAssets(List<AssetItem> assets) {
        this.assets.clear();
        this.assets.addAll(assets);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // With 3 categories and 2 assets, position 4 is asset 4 - 3 = 1.
        return position < categories.size() ? HomeSubFragment.forCategory(categories.get(position))
                : HomeSubFragment.forAsset(assets.get(position - categories.size()), -1L);
    }

    @Override
    public int getCount() {
        return categories.size() + assets.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position < categories.size() ? categories.get(position).getTitle() : assets.get(position - categories.size()).getTitle();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager rebuild its fragments after each setter, so
        // no old page outlives the new lists.
        return POSITION_NONE;
    }
}
