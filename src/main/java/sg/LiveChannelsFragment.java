/*
 * Builds a horizontal row of four filter entries and a one-column grid of channels, and leaves the
 * data to the view model. Its channel list and its favourite set both feed showChannels, which
 * rebuilds every channel item on each change. Filter clicks open a choice dialog or the search
 * dialog. A chosen category reloads channels by tag, a chosen order hands a comparator to the view
 * model, and reset does both. The current choices live in fields so the filter labels and dialogs
 * can show them.
 */
package sg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvaren.R;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import dg.LiveArgs;

import helper.ToastHelper;

import tv.cybedex.tucano.common.model.ChannelItem;
import tv.cybedex.tucano.common.model.live.LiveChannelFilter;
import tv.cybedex.tucano.common.model.live.SubFilter;
import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgChannel;
import tv.cybedex.tucano.feature.live.SubFiltersDialogFragment;
import tv.cybedex.tucano.feature.live.details.LiveDetailsActivity;
import tv.cybedex.tucano.feature.live.livechannels.livechannelscontent.LiveChannelsContentItem;
import tv.cybedex.tucano.feature.live.livefiltercontent.LiveChannelsFilterContentItem;
import tv.cybedex.tucano.feature.live.search.LiveChannelsSearchDialogFragment;

import viewmodel.LiveChannelsViewModel;
import viewmodel.ViewModelFactory;

/**
 * The live channels, each with the programme on now: the filters above them (the category the
 * back end lists them by, their order, the search by name, and a reset of both), a long press
 * making a channel a favourite or no longer one. A channel opens its details.
 */
public class LiveChannelsFragment extends Fragment implements LiveChannelsContentItem.ContentItemListener,
        LiveChannelsFilterContentItem.FilterItemListener {
    /**
     * The filter items are created only in onViewCreated; later selections just notify the
     * adapter.
     */
    private final FastItemAdapter<LiveChannelsFilterContentItem> filterAdapter = new FastItemAdapter<>();
    private final FastItemAdapter<LiveChannelsContentItem> channelAdapter = new FastItemAdapter<>();
    private LiveChannelsViewModel viewModel;
    /**
     * category and sort are rebuilt on each view creation, and selectCategory and selectSort write
     * to them, so both must exist before either is called.
     */
    private LiveChannelFilter category;
    private LiveChannelFilter sort;
    /**
     * The chosen category survives view recreation, while the sort is reset to the first entry in
     * onViewCreated.
     */
    private SubFilter selectedCategory;
    private SubFilter selectedSort;
    /**
     * Index 0 (number ascending) is both the default and the reset target. The keys must match the
     * cases in order().
     */
    private List<SubFilter> sorts;

    public static LiveChannelsFragment newInstance() {
        return new LiveChannelsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_channels, container, false);
        RecyclerView filters = view.findViewById(R.id.live_filters_list);
        filters.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.HORIZONTAL, false));
        filters.setAdapter(filterAdapter);
        RecyclerView channels = view.findViewById(R.id.live_channels_list);
        channels.setLayoutManager(new GridLayoutManager(inflater.getContext(), 1));
        channels.setAdapter(channelAdapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sorts = Arrays.asList(new SubFilter("lcn_asc", getString(R.string.live_sort_number)),
                new SubFilter("lcn_desc", getString(R.string.live_sort_number_desc)),
                new SubFilter("name_asc", getString(R.string.live_sort_name)),
                new SubFilter("name_desc", getString(R.string.live_sort_name_desc)));
        category = new LiveChannelFilter(getString(R.string.live_filter_category), LiveChannelFilter.FilterType.CATEGORY);
        sort = new LiveChannelFilter(getString(R.string.live_filter_sort), LiveChannelFilter.FilterType.SORT);
        selectCategory(selectedCategory != null ? selectedCategory : allCategory());
        // On the first creation viewModel is still null here, so selectSort skips setOrder. On a
        // later view of the same fragment the field is already set, and the first order is pushed
        // again.
        selectSort(sorts.get(0));
        filterAdapter.set(Arrays.asList(
                new LiveChannelsFilterContentItem().setFilter(category).setListener(this),
                new LiveChannelsFilterContentItem().setFilter(sort).setListener(this),
                new LiveChannelsFilterContentItem().setFilter(new LiveChannelFilter(getString(R.string.live_filter_search), LiveChannelFilter.FilterType.SEARCH)).setListener(this),
                new LiveChannelsFilterContentItem().setFilter(new LiveChannelFilter(getString(R.string.live_filter_reset), LiveChannelFilter.FilterType.RESET)).setListener(this)));

        // Scoped to this fragment, so the view model and its data outlive a destroyed view but not
        // the fragment.
        viewModel = new ViewModelProvider(this, new ViewModelFactory(requireContext())).get(LiveChannelsViewModel.class);
        // showChannels reads both current values itself and ignores the emitted ones, so a
        // favourite change redraws every channel.
        viewModel.getChannels().observe(getViewLifecycleOwner(), channels -> showChannels());
        viewModel.getFavourites().observe(getViewLifecycleOwner(), favourites -> showChannels());
        viewModel.error().observe(getViewLifecycleOwner(), message -> ToastHelper.show(getContext(), message));
        // Loads only when no channel list exists yet, so a recreated view reuses the data already
        // loaded.
        if (viewModel.getChannels().getValue() == null) {
            viewModel.load(null);
            viewModel.loadFavourites();
        }
    }

    private void showChannels() {
        List<EpgChannel> channels = viewModel.getChannels().getValue();
        Set<Long> favourites = viewModel.getFavourites().getValue();
        List<LiveChannelsContentItem> items = new ArrayList<>();
        // Null channels show an empty list and null favourites mark nothing. Membership is by
        // channel id: favourites {5} marks only channel 5.
        for (EpgChannel channel : channels != null ? channels : Collections.<EpgChannel>emptyList()) {
            items.add(new LiveChannelsContentItem()
                    .setEpgChannel(channel)
                    .setFavourite(favourites != null && favourites.contains(channel.getChannelId()))
                    .setShowSynopsis(true)
                    .setListener(this));
        }
        channelAdapter.set(items);
    }

    @Override
    public void onItemClick(LiveChannelsFilterContentItem item) {
        switch (item.getFilter().getType()) {
            case CATEGORY:
                // The "all" entry comes first, then one entry per tag using the tag as both key
                // and label, in the view model's order.
                List<SubFilter> categories = new ArrayList<>();
                categories.add(allCategory());
                List<String> tags = viewModel.getTags().getValue();
                for (String tag : tags != null ? tags : Collections.<String>emptyList()) {
                    categories.add(new SubFilter(tag, tag));
                }
                showSubFilters(category, selectedCategory, categories, chosen -> {
                    selectCategory(chosen);
                    // The empty key of the "all" entry means no tag, so null is passed.
                    viewModel.load(chosen.getKey().isEmpty() ? null : chosen.getKey());
                });
                break;
            case SORT:
                showSubFilters(sort, selectedSort, sorts, this::selectSort);
                break;
            case SEARCH:
                // The search receives the list as loaded now, which may be null before the first
                // load. A picked channel opens its details just like a click.
                LiveChannelsSearchDialogFragment.newInstance(viewModel.getChannels().getValue(), new LiveChannelsSearchDialogFragment.SearchListener() {
                    @Override
                    public void onChannelSelected(EpgChannel channel) {
                        openDetails(channel.getChannelItem());
                    }

                    @Override
                    public void onDismissed() {
                    }
                }).show(getChildFragmentManager(), LiveChannelsSearchDialogFragment.class.getName());
                break;
            case RESET:
                // Favourites are not reloaded by a reset.
                selectCategory(allCategory());
                selectSort(sorts.get(0));
                viewModel.load(null);
                break;
            default:
                break;
        }
    }

    /**
     * A one-method callback, so both a lambda and this::selectSort can stand for the dialog's
     * choice.
     */
    private interface Choice {
        void chosen(SubFilter filter);
    }

    /**
     * Dismissing the dialog without choosing leaves the selection as it was.
     */
    private void showSubFilters(LiveChannelFilter filter, SubFilter selected, List<SubFilter> choices, Choice choice) {
        SubFiltersDialogFragment.newInstance(filter.getLabel(), selected, choices, new SubFiltersDialogFragment.Listener() {
            @Override
            public void onFilterChosen(SubFilter chosen) {
                choice.chosen(chosen);
            }

            @Override
            public void onDismiss() {
            }
        }).show(getChildFragmentManager(), SubFiltersDialogFragment.class.getName());
    }

    private SubFilter allCategory() {
        return new SubFilter("", getString(R.string.live_filter_all));
    }

    private void selectCategory(SubFilter chosen) {
        selectedCategory = chosen;
        // The value shown is the choice's toString, and notifying the whole adapter makes the
        // filter row rebind with it.
        category.setValue(chosen.toString());
        filterAdapter.notifyAdapterDataSetChanged();
    }

    private void selectSort(SubFilter chosen) {
        selectedSort = chosen;
        sort.setValue(chosen.toString());
        filterAdapter.notifyAdapterDataSetChanged();
        if (viewModel != null) {
            viewModel.setOrder(order(chosen.getKey()));
        }
    }

    /**
     * Any key not listed, including lcn_asc, gives number ascending.
     */
    private static Comparator<EpgChannel> order(String key) {
        switch (key) {
            case "lcn_desc":
                return EpgChannel.CHANNEL_LCN_DESC;
            case "name_asc":
                return EpgChannel.CHANNEL_NAME_ASC;
            case "name_desc":
                return EpgChannel.CHANNEL_NAME_DESC;
            default:
                return EpgChannel.CHANNEL_LCN_ASC;
        }
    }

    /**
     * Click, play, lock and search pick all launch the same screen with the channel's id, morality
     * level and isFta flag.
     */
    private void openDetails(ChannelItem channel) {
        LiveDetailsActivity.launch(requireActivity(), new LiveArgs(channel.getIdChannel(), channel.getMoralityLevel(), channel.isFta()));
    }

    @Override
    public void onItemClick(LiveChannelsContentItem item) {
        openDetails(item.getEpgChannel().getChannelItem());
    }

    @Override
    public void onPlayClick(LiveChannelsContentItem item) {
        openDetails(item.getEpgChannel().getChannelItem());
    }

    @Override
    public void onLockClick(LiveChannelsContentItem item) {
        openDetails(item.getEpgChannel().getChannelItem());
    }

    @Override
    public boolean onItemLongClick(LiveChannelsContentItem item) {
        // The redraw comes from the favourites observer once the view model updates that set.
        viewModel.toggleFavourite(item.getEpgChannel().getChannelItem());
        return true;
    }
}
