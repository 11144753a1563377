package tv.cybedex.tucano.feature.vod.vodhome;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.calvaren.R;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import gd.VodItem;
import gd.VodSecondaryListener;

import helper.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import ki.ContentRequest;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;
import tv.cybedex.tucano.feature.vod.vodcategorylist.CategoryListActivity;
import tv.cybedex.tucano.feature.vod.voddetails.VodDetailsActivity;
import tv.cybedex.tucano.feature.vod.vodhome.main.VodMainContentItem;
import tv.cybedex.tucano.feature.vod.vodhome.secondary.SecondaryItem;
import tv.cybedex.tucano.feature.vod.vodhome.secondary.VodSecondaryContentItem;
import tv.cybedex.tucano.feature.vod.vodhome.secondary.VodSecondaryView;

import viewmodel.VodHomeViewModel;
import viewmodel.ViewModelFactory;

/**
 * The VOD home: a main strip of large tiles (the first top category's content), then a row per
 * other top category. A tapped asset opens its details, a series its episodes' details, another
 * category (or a row) its category list.
 */
public class VodHomeFragment extends Fragment implements VodMainContentItem.ItemClickListener, VodSecondaryListener {
    public static final Factory FACTORY = new Factory();

    private final FastItemAdapter<VodMainContentItem> mainAdapter = new FastItemAdapter<>();
    private VodHomeViewModel viewModel;
    private ViewGroup secondaryContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vod_home, container, false);
        RecyclerView mainList = view.findViewById(R.id.vod_home_main_list);
        mainList.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.HORIZONTAL, false));
        mainList.setAdapter(mainAdapter);
        new LinearSnapHelper().attachToRecyclerView(mainList);
        secondaryContainer = view.findViewById(R.id.vod_home_secondary_container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(this, new ViewModelFactory(requireContext())).get(VodHomeViewModel.class);
        viewModel.getRows().observe(getViewLifecycleOwner(), this::showRows);
        viewModel.error().observe(getViewLifecycleOwner(), message -> ToastHelper.show(getContext(), message));
        if (viewModel.getRows().getValue() == null) {
            viewModel.load();
        }
    }

    private void showRows(List<VodHomeViewModel.Row> rows) {
        List<VodMainContentItem> mainItems = new ArrayList<>();
        secondaryContainer.removeAllViews();
        for (int i = 0; i < rows.size(); i++) {
            VodHomeViewModel.Row row = rows.get(i);
            if (i == 0) {
                for (VodItem content : row.getContent()) {
                    mainItems.add(new VodMainContentItem().setContent(content, 0)
                            .setPlaceholderRes(R.mipmap.placeholder_thumbnail).setListener(this));
                }
                continue;
            }
            ArrayList<IItem> items = new ArrayList<>();
            for (VodItem content : row.getContent()) {
                items.add(new VodSecondaryContentItem().setContent(row.getCategory(), content).setListener(this));
            }
            BasicCategory category = row.getCategory();
            secondaryContainer.addView(new VodSecondaryView(requireContext())
                    .setItems(items)
                    .bind(new SecondaryItem(category.getTitle(), items, current -> openCategory(category))));
        }
        mainAdapter.set(mainItems);
    }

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
