/*
 * Shows one VodPageFragment per asset and keeps a position-to-fragment map of pages that currently
 * exist. instantiateItem and destroyItem keep that map in step with the pager, so
 * getRegisteredFragment returns a page only between those two calls.
 */
package pager;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import page.VodPageFragment;

import tv.cybedex.tucano.common.model.AssetItem;

/**
 * One page of details per asset; the pages made and not yet destroyed can be asked for.
 */
public class VodPagerAdapter extends FragmentStatePagerAdapter {
    private final List<AssetItem> pages = new ArrayList<>();
    private final SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public VodPagerAdapter(FragmentManager fragmentManager, int behavior) {
        super(fragmentManager, behavior);
    }

    public void setPages(List<AssetItem> assets) {
        pages.clear();
        pages.addAll(assets);
        notifyDataSetChanged();
    }

    /**
     * Null while the page is not made.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a fresh page from the asset at that position. The state adapter calls this only
        // when it has no saved state to restore that page from.
        return VodPageFragment.newInstance(pages.get(position));
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged rebuild all pages, so setPages
        // never leaves a page showing an old asset.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The result may be a new or a restored fragment; either way it is recorded for its
        // position.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the superclass destroys it, so a destroyed page is never handed out.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }
}
