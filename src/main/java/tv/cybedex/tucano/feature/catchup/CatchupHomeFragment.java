/*
 * Shows the catch-up home of one catalog from CatchupViewModel data. The view inflates four areas:
 * a carousel, a main strip, a container of rows and a channel grid. Each area rebuilds whenever
 * its observed live data delivers a new list. The catalog id lives in the fragment arguments and
 * is read again for each request or launch. Tile taps go through the view model's
 * vodDetailsRequests, whose observer opens the details screen.
 */
package tv.cybedex.tucano.feature.catchup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calvaren.R;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import helper.ToastHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ki.ContentRequest;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.catchup.CatchupItem;
import tv.cybedex.tucano.feature.catchup.view.CatchupChannelGridItem;
import tv.cybedex.tucano.feature.catchup.view.CatchupSecondaryItem;
import tv.cybedex.tucano.feature.catchup.view.CatchupTopContentItem;
import tv.cybedex.tucano.feature.vod.voddetails.VodDetailsActivity;
import tv.cybedex.tucano.feature.vod.vodhome.secondary.VodSecondaryView;
import tv.cybedex.tucano.feature.vod.vodmovielist.SimpleMovieListActivity;

import viewmodel.CatchupViewModel;
import viewmodel.CatchupViewModelFactory;

/**
 * The catch-up home of a catalog: a carousel of its programmes (CatchupHomeSubFragment pages), the
 * programmes of its first category as a main strip, a row per other category, and the grid of
 * channels with catch-up. A programme opens its details, a category its category list or its
 * programmes, a channel its programmes in the catalog.
 */
public class CatchupHomeFragment extends Fragment implements CatchupTopContentItem.ActionListener {
    private static final String ARG_CATALOG_ID = "ARG_CATALOG_ID";

    /**
     * The adapters are fields, so they belong to the fragment instance rather than to a view. A
     * recreated view reattaches the same adapters while this instance lives.
     */
    private final FastItemAdapter<CatchupTopContentItem> mainAdapter = new FastItemAdapter<>();
    private final FastItemAdapter<CatchupChannelGridItem> channelAdapter = new FastItemAdapter<>();
    private CatchupViewModel viewModel;
    private ViewPager carousel;
    private ViewGroup secondaryContainer;

    /**
     * Package-private, so callers outside go through CatchupFragmentFactory. Putting the id in the
     * arguments bundle keeps it across the system's recreation of the fragment.
     */
    static CatchupHomeFragment newInstance(long catalogId) {
        CatchupHomeFragment fragment = new CatchupHomeFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_CATALOG_ID, catalogId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catchup_home, container, false);
        carousel = view.findViewById(R.id.catchup_home_carousel);
        RecyclerView mainList = view.findViewById(R.id.catchup_home_main_list);
        mainList.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.HORIZONTAL, false));
        mainList.setAdapter(mainAdapter);
        secondaryContainer = view.findViewById(R.id.catchup_home_secondary_container);
        RecyclerView channels = view.findViewById(R.id.catchup_home_channels);
        // The column count comes from an integer resource, so it can differ by screen
        // configuration.
        channels.setLayoutManager(new GridLayoutManager(inflater.getContext(), getResources().getInteger(R.integer.movie_list_column_account)));
        channels.setAdapter(channelAdapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model is scoped to this fragment, so loaded lists outlive a view recreation or
        // rotation.
        viewModel = new ViewModelProvider(this, new CatchupViewModelFactory(requireContext())).get(CatchupViewModel.class);
        viewModel.programmes.observe(getViewLifecycleOwner(), this::showProgrammes);
        viewModel.mainContent.observe(getViewLifecycleOwner(), this::showMainContent);
        viewModel.secondaryCategories.observe(getViewLifecycleOwner(), this::showRows);
        viewModel.channels.observe(getViewLifecycleOwner(), this::showChannels);
        viewModel.vodDetailsRequests.observe(getViewLifecycleOwner(), request -> VodDetailsActivity.LAUNCHER.launch(requireContext(), request));
        viewModel.movieClicks.observe(getViewLifecycleOwner(), category -> SimpleMovieListActivity.start(requireContext(), category.getIdCatalog(), category.getTitle()));
        viewModel.categoryClicks.observe(getViewLifecycleOwner(), category -> CatchupCategoryListActivity.launch(requireContext(), category.getIdCatalog(), category.getTitle()));
        viewModel.error().observe(getViewLifecycleOwner(), message -> ToastHelper.show(getContext(), message));
        // A null secondaryCategories is read as "nothing loaded yet". Once it holds a value, a new
        // view only re-observes the stored lists and does not load them again.
        if (viewModel.secondaryCategories.getValue() == null) {
            viewModel.setCatalogId(catalogId());
            viewModel.loadChannels();
        }
    }

    private long catalogId() {
        // Gives -1 when the argument is absent, for example when the fragment is built without
        // newInstance.
        return requireArguments().getLong(ARG_CATALOG_ID, -1L);
    }

    private void showProgrammes(List<AssetItem> programmes) {
        // Every delivery installs a new pager adapter over the child fragment manager. With
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is resumed.
        carousel.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets the programme at its position in the list captured from this
                // delivery.
                return CatchupHomeSubFragment.newInstance(programmes.get(position));
            }

            @Override
            public int getCount() {
                return programmes.size();
            }
        });
    }

    /**
     * Each tile with the time its programme was on.
     */
    private void showMainContent(List<AssetItem> programmes) {
        // Start times in the pattern's form are read as UTC and turned into milliseconds since the
        // epoch, whatever the device's own time zone is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<CatchupTopContentItem> items = new ArrayList<>();
        for (AssetItem programme : programmes) {
            long start;
            // A null time or one that does not fit the pattern lands in the catch, because parse
            // throws for both. The tile is still added, with a start of 0, the epoch.
            try {
                start = format.parse(programme.getDirectMetadata().gettSSTARTUTC()).getTime();
            } catch (Exception e) {
                start = 0;
            }
            items.add(new CatchupTopContentItem().setAssetWithTimestamp(programme, start).setActionListener(this));
        }
        // set replaces the whole strip with the new tiles.
        mainAdapter.set(items);
    }

    private void showRows(List<CatchupSecondaryItem> rows) {
        // The old row views are dropped first, so a repeated delivery rebuilds the rows instead of
        // stacking them.
        secondaryContainer.removeAllViews();
        // Skips the first row. Math.min keeps subList valid on an empty list: a size of 0 gives
        // subList(0, 0) and no rows, while a size of 3 adds rows 1 and 2.
        for (CatchupSecondaryItem row : rows.subList(Math.min(1, rows.size()), rows.size())) {
            secondaryContainer.addView(new VodSecondaryView(requireContext()).setItems(row.getItems()).bind(row));
        }
    }

    private void showChannels(List<CatchupItem> channels) {
        List<CatchupChannelGridItem> items = new ArrayList<>();
        for (CatchupItem channel : channels) {
            // Each tile opens its channel's programmes in this catalog. The channel id and name
            // are read from the tile at click time.
            items.add(new CatchupChannelGridItem().setCatchupItem(channel).setClickListener(item ->
                    CatchupMovieListActivity.launch(requireActivity(), item.getCatchupItem().getChannel().getIdChannel(),
                            catalogId(), item.getCatchupItem().getChannel().getName())));
        }
        channelAdapter.set(items);
    }

    @Override
    public void onClick(CatchupTopContentItem item) {
        // The request is posted to the view model instead of opening a screen directly; the
        // vodDetailsRequests observer then launches the details.
        viewModel.vodDetailsRequests.setValue(new ContentRequest(item.getAsset().getAssetId(), catalogId()));
    }

    @Override
    public void onButtonClick(CatchupTopContentItem item) {
        // A tile's button behaves exactly like a tap on the tile.
        onClick(item);
    }
}
