/*
 * Lists recommendation categories as rows of asset tiles. Rows come from the activity-scoped view
 * model's category LiveData. The fragment asks for a load after it starts observing, so the result
 * is delivered to showCategories. Each row reports back here: "see all" selects the category by
 * its title in the shared view model, and a tile or its lock opens the tile's asset.
 */
package ni;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvaren.R;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import gd.RecommendationContentListener;

import java.util.ArrayList;
import java.util.List;

import si.RecommendationsListViewModel;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.RecommendationCategory;
import tv.cybedex.tucano.feature.vod.recommendations.adapter.RecommendationContentItem;
import tv.cybedex.tucano.feature.vod.vodhome.secondary.VodSecondaryContentItem;

/**
 * The recommendation categories, a row of assets each. "See all" picks the category; a tile
 * opens its asset.
 */
public class RecommendationCategoriesFragment extends Fragment implements RecommendationContentListener {
    /**
     * The adapter is created with the fragment, not with its view, so it outlives view re-creation
     * and is attached again to each new list.
     */
    private final FastItemAdapter<RecommendationContentItem> adapter = new FastItemAdapter<>();
    private RecommendationsListViewModel viewModel;

    public static RecommendationCategoriesFragment newInstance() {
        return new RecommendationCategoriesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_recommendation_list, container, false);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity's view model, made by its factory.
        viewModel = new ViewModelProvider(requireActivity()).get(RecommendationsListViewModel.class);
        // Observing before loadCategories makes sure the loaded list reaches showCategories. If
        // the LiveData already holds a list, that list is shown at once and then again once the
        // load delivers.
        viewModel.getCategories().observe(getViewLifecycleOwner(), this::showCategories);
        viewModel.loadCategories();
    }

    private void showCategories(List<RecommendationCategory> categories) {
        List<RecommendationContentItem> rows = new ArrayList<>();
        for (RecommendationCategory category : categories) {
            // One row per category, in the order the view model gives, with the category's title
            // and all its assets.
            RecommendationContentItem row = new RecommendationContentItem(category.getTitle(), category.getAssets());
            // Setting this fragment as the row's listener routes the row's see-all, tile and lock
            // taps to the callbacks below.
            row.setListener(this);
            rows.add(row);
        }
        // Replaces every row, so a reload never shows duplicates.
        adapter.set(rows);
    }

    @Override
    public void onSeeAllClicked(String title) {
        // The category is identified only by its title, which is the key the view model receives.
        viewModel.selectCategory(title);
    }

    @Override
    public void onItemClicked(VodSecondaryContentItem item) {
        // The cast assumes the tile's content is an AssetItem; any other type throws
        // ClassCastException.
        viewModel.openAsset((AssetItem) item.getContent());
    }

    @Override
    public void onLockClicked(VodSecondaryContentItem item) {
        onItemClicked(item);
    }
}
