/*
 * Shows the assets of whichever recommendation category the activity's shared view model marks as
 * selected. The grid starts empty and is refilled each time the selected category changes, with
 * each tile wrapped in a GridEntry that reports clicks back here. A tap on a tile or on its lock
 * goes through the same view model, which opens the asset.
 */
package ni;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvaren.R;

import entries.GridEntry;

import java.util.ArrayList;

import si.RecommendationsListViewModel;

import tv.cybedex.tucano.TucanoApplication;
import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.RecommendationCategory;
import tv.cybedex.tucano.feature.vod.vodmovielist.adapters.MovieGridViewsAdapter;

/**
 * All the assets of the recommendation category picked, as a grid; a tile opens its asset.
 */
public class RecommendationAssetsFragment extends Fragment implements GridEntry.Listener {
    private RecommendationsListViewModel viewModel;
    private MovieGridViewsAdapter adapter;

    public static RecommendationAssetsFragment newInstance() {
        return new RecommendationAssetsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a RecyclerView, or this cast throws. The column count comes
        // from an integer resource.
        RecyclerView grid = (RecyclerView) inflater.inflate(R.layout.fragment_recommendation_list, container, false);
        grid.setLayoutManager(new GridLayoutManager(inflater.getContext(), getResources().getInteger(R.integer.movie_list_column_account)));
        // The adapter starts with no items; showAssets fills it once the observed category
        // arrives.
        adapter = new MovieGridViewsAdapter(inflater.getContext(), new ArrayList<>(), TucanoApplication.getAppComponent());
        grid.setAdapter(adapter);
        return grid;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model is scoped to the activity, so this is the same instance the categories
        // fragment calls selectCategory on.
        viewModel = new ViewModelProvider(requireActivity()).get(RecommendationsListViewModel.class);
        // The observer is tied to the view's lifecycle and stops when the view is destroyed. When
        // the view is made again, LiveData delivers the last selected category at once, so the
        // grid is refilled.
        viewModel.getSelectedCategory().observe(getViewLifecycleOwner(), this::showAssets);
    }

    private void showAssets(RecommendationCategory category) {
        ArrayList<GridEntry> entries = new ArrayList<>();
        for (AssetItem asset : category.getAssets()) {
            // Each entry gets this fragment as its listener, which is how taps reach onItemClick
            // and onLockClick.
            entries.add(new GridEntry(asset, this));
        }
        // Replaces the whole grid, so no tile from a previously selected category is left behind.
        adapter.setItems(entries);
    }

    @Override
    public void onItemClick(GridEntry entry) {
        viewModel.openAsset(entry.getAsset());
    }

    @Override
    public void onLockClick(GridEntry entry) {
        // A locked tile takes the same path as an open one; the view model's openAsset handles
        // both.
        onItemClick(entry);
    }
}
