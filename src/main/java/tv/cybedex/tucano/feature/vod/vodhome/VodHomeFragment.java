/*
 * Builds the VOD home from the rows of VodHomeViewModel: the first row feeds the top area, and
 * each later row becomes its own VodSecondaryView. In the first row, AssetItem contents go to a
 * ViewPager of HomeSubFragment pages and all other contents go to a snapping horizontal list; each
 * area is hidden when it has nothing. Every tap goes through open, which picks the details screen
 * for an asset or a series and the category list for anything else.
 */
package tv.cybedex.tucano.feature.vod.vodhome;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calvaren.R;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import gd.VodItem;
import gd.VodSecondaryListener;

import helper.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import ki.ContentRequest;

import sd.ViewUtils;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;
import tv.cybedex.tucano.feature.home.HomeSubFragment;
import tv.cybedex.tucano.feature.vod.vodcategorylist.CategoryListActivity;
import tv.cybedex.tucano.feature.vod.voddetails.VodDetailsActivity;
import tv.cybedex.tucano.feature.vod.vodhome.main.VodMainContentItem;
import tv.cybedex.tucano.feature.vod.vodhome.secondary.SecondaryItem;
import tv.cybedex.tucano.feature.vod.vodhome.secondary.VodSecondaryContentItem;
import tv.cybedex.tucano.feature.vod.vodhome.secondary.VodSecondaryView;

import nosubscription.NoSubscriptionViewModelFactory;

import viewmodel.NoSubscriptionViewModel;
import viewmodel.VodHomeViewModel;
import viewmodel.ViewModelFactory;

/**
 * The VOD home: a main strip of large tiles (the first top category's content: its assets as
 * pages of tiles that play, HomeSubFragment, its categories as a list), then a row per other top
 * category. A tapped asset opens its details, a series its episodes' details, another
 * category (or a row) its category list.
 */
public class VodHomeFragment extends Fragment implements VodMainContentItem.ItemClickListener, VodSecondaryListener {
    public static final Factory FACTORY = new Factory();

    private final FastItemAdapter<VodMainContentItem> mainAdapter = new FastItemAdapter<>();
    private VodHomeViewModel viewModel;
    private ViewGroup secondaryContainer;
    private ViewPager mainPager;
    private RecyclerView mainList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vod_home, container, false);
        mainPager = view.findViewById(R.id.vod_home_main_pager);
        mainList = view.findViewById(R.id.vod_home_main_list);
        mainList.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.HORIZONTAL, false));
        mainList.setAdapter(mainAdapter);
        // Snaps the horizontal list so that a fling stops with one tile centred.
        new LinearSnapHelper().attachToRecyclerView(mainList);
        secondaryContainer = view.findViewById(R.id.vod_home_secondary_container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept in the activity's store for the tiles of the main strip (HomeSubFragment).
        new ViewModelProvider(requireActivity(), new NoSubscriptionViewModelFactory(requireActivity())).get(NoSubscriptionViewModel.class);
        // Scoped to this fragment, unlike the NoSubscriptionViewModel above, which lives in the
        // activity's store.
        viewModel = new ViewModelProvider(this, new ViewModelFactory(requireContext())).get(VodHomeViewModel.class);
        viewModel.getRows().observe(getViewLifecycleOwner(), this::showRows);
        viewModel.error().observe(getViewLifecycleOwner(), message -> ToastHelper.show(getContext(), message));
        // The view model is scoped to the fragment, which can outlive its view, so a recreated
        // view reuses rows already loaded; only a null value triggers load.
        if (viewModel.getRows().getValue() == null) {
            viewModel.load();
        }
    }

    /**
     * Redraws everything on each emission; the secondary views are removed first, since otherwise
     * each update would add another copy of every row.
     */
    private void showRows(List<VodHomeViewModel.Row> rows) {
        List<VodMainContentItem> mainItems = new ArrayList<>();
        List<AssetItem> mainAssets = new ArrayList<>();
        secondaryContainer.removeAllViews();
        for (int i = 0; i < rows.size(); i++) {
            VodHomeViewModel.Row row = rows.get(i);
            if (i == 0) {
                for (VodItem content : row.getContent()) {
                    if (content instanceof AssetItem) {
                        mainAssets.add((AssetItem) content);
                    } else {
                        mainItems.add(new VodMainContentItem().setContent(content, 0)
                                .setPlaceholderRes(R.mipmap.placeholder_thumbnail).setListener(this));
                    }
                }
                // Held in locals that the adapter below reads later, as pages are requested.
                long containerId = row.getCategory().getIdCatalog();
                // A new adapter replaces the old one on every update; only the current page is
                // resumed, and the others are held at started.
                mainPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                    @Override
                    public Fragment getItem(int position) {
                        // Position runs from 0 to getCount()-1, so it always indexes mainAssets;
                        // every page gets the first row's catalog id as its container.
                        return HomeSubFragment.forAsset(mainAssets.get(position), containerId);
                    }

                    @Override
                    public int getCount() {
                        return mainAssets.size();
                    }
                });
                // The first row never also appears as a row below.
                continue;
            }
            // Each content becomes an item that carries the row's category; the row's own action
            // opens that category and ignores the item it is given.
            ArrayList<IItem> items = new ArrayList<>();
            for (VodItem content : row.getContent()) {
                items.add(new VodSecondaryContentItem().setContent(row.getCategory(), content).setListener(this));
            }
            BasicCategory category = row.getCategory();
            secondaryContainer.addView(new VodSecondaryView(requireContext())
                    .setItems(items)
                    .bind(new SecondaryItem(category.getTitle(), items, current -> openCategory(category))));
        }
        // Empty when no rows arrived or when the first row held only assets; the list is then
        // hidden.
        mainAdapter.set(mainItems);
        // Visible only while the pager's adapter has pages; for example, a first row with 3 assets
        // gives 3 pages and shows it.
        ViewUtils.setVisible(mainPager, mainPager.getAdapter() != null && mainPager.getAdapter().getCount() > 0);
        ViewUtils.setVisible(mainList, !mainItems.isEmpty());
    }

    /**
     * An AssetItem opens its details with -1 as the catalog id, and a series opens details by its
     * catalog id with -1 as the asset id. Any other content is handled as a BasicCategory and
     * opens its category list.
     */
    private void open(VodItem content) {
        Context context = requireContext();
        if (content instanceof AssetItem) {
            VodDetailsActivity.LAUNCHER.launch(context, new ContentRequest(((AssetItem) content).getAssetId(), -1L));
        } else if (content.isSerie()) {
            VodDetailsActivity.LAUNCHER.launch(context, new ContentRequest(-1L, ((BasicCategory) content).getIdCatalog()));
        } else {
            openCategory((BasicCategory) content);
        }
    }

    private void openCategory(BasicCategory category) {
        CategoryListActivity.startWithCatalog(requireContext(), category.getIdCatalog(), category.getTitle());
    }

    /**
     * The main tile and its button, and a secondary tile and its lock, all lead to the same open.
     */
    @Override
    public void onItemClicked(VodMainContentItem item) {
        open(item.getContent());
    }

    @Override
    public void onButtonClicked(VodMainContentItem item) {
        open(item.getContent());
    }

    @Override
    public void onItemClicked(VodSecondaryContentItem item) {
        open(item.getContent());
    }

    @Override
    public void onLockClicked(VodSecondaryContentItem item) {
        open(item.getContent());
    }

    public static final class Factory {
        private Factory() {
        }

        public VodHomeFragment create() {
            return new VodHomeFragment();
        }
    }
}
