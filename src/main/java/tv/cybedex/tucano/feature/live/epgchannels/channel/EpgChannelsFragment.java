/*
 * Shows the TV guide in one of two modes chosen by channelId. When it is -1, a horizontal grid
 * shows every channel's programmes as events. Otherwise a list shows the programmes of the single
 * matching channel. The channel list, the favourites and the time selected in the activity-scoped
 * VodDetailsViewModel each trigger show(), which rebuilds whichever mode is active. A tap on a day
 * tab reloads channels for that day offset. Every programme action ends in openProgramme, which
 * launches LiveDetailsActivity. Opening a channel's header goes through the host activity, which
 * must implement EpgChannelsView.
 */
package tv.cybedex.tucano.feature.live.epgchannels.channel;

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

import dg.LiveArgs;

import guide.EpgEvent;

import helper.ToastHelper;

import listener.EpgListener;

import og.VodDetailsViewModel;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import params.EpgChannelsParams;

import sd.ViewUtils;

import tv.cybedex.tucano.common.model.ChannelItem;
import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgChannel;
import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgItem;
import tv.cybedex.tucano.feature.live.details.LiveDetailsActivity;
import tv.cybedex.tucano.feature.live.epg.EPGChannelItem;
import tv.cybedex.tucano.feature.live.epg.dialog.ChooseDaytimeDialogFragment;
import tv.cybedex.tucano.feature.live.epg.dialog.ChooseHourtimeDialogFragment;
import tv.cybedex.tucano.feature.live.epg.tabs.EPGTabItem;
import tv.cybedex.tucano.feature.live.epgchannels.page.OneChannelEPGItem;

import viewmodel.LiveChannelsViewModel;
import viewmodel.ViewModelFactory;

/**
 * The guide: the days from yesterday to six days on as tabs, each channel as a column of its
 * programmes of the day chosen, scrolled to the time chosen (the part of the day or the hour
 * dialogs; now to start with). A channel's header (or a guide opened on one channel) shows that
 * channel's programmes as a list. A programme opens the live details on it.
 */
public class EpgChannelsFragment extends Fragment implements EpgListener, OneChannelEPGItem.ActionListener {
    private static final String PARAMS_KEY = "epgChannelsParamsKey";

    private final FastItemAdapter<EPGTabItem> tabAdapter = new FastItemAdapter<>();
    private final FastItemAdapter<EPGChannelItem> gridAdapter = new FastItemAdapter<>();
    private final FastItemAdapter<OneChannelEPGItem> programmeAdapter = new FastItemAdapter<>();
    private LiveChannelsViewModel viewModel;
    private VodDetailsViewModel timeModel;
    private RecyclerView grid;
    private RecyclerView programmes;
    /**
     * The day offset starts at 0, which is today's tab. Tabs change it, and it is passed to each
     * load and to each grid column.
     */
    private int dayOffset;
    /**
     * The value -1 means grid mode; any other value is the id of the one channel whose programmes
     * are listed.
     */
    private long channelId = -1;

    public static EpgChannelsFragment newInstance(EpgChannelsParams params) {
        EpgChannelsFragment fragment = new EpgChannelsFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAMS_KEY, params);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_epg_channels, container, false);
        RecyclerView tabs = view.findViewById(R.id.epg_tabs_list);
        tabs.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.HORIZONTAL, false));
        tabs.setAdapter(tabAdapter);
        grid = view.findViewById(R.id.epg_grid);
        grid.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.HORIZONTAL, false));
        grid.setAdapter(gridAdapter);
        programmes = view.findViewById(R.id.epg_channel_programmes);
        programmes.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        programmes.setAdapter(programmeAdapter);
        view.findViewById(R.id.epg_choose_daytime).setOnClickListener(v -> ChooseDaytimeDialogFragment.newInstance()
                .show(getChildFragmentManager(), ChooseDaytimeDialogFragment.class.getName()));
        view.findViewById(R.id.epg_choose_hour).setOnClickListener(v -> ChooseHourtimeDialogFragment.newInstance()
                .show(getChildFragmentManager(), ChooseHourtimeDialogFragment.class.getName()));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments or params the fragment opens in grid mode.
        EpgChannelsParams params = getArguments() != null ? getArguments().getParcelable(PARAMS_KEY) : null;
        channelId = params != null ? params.getChannelId() : -1;
        DateTime today = new DateTime().withTimeAtStartOfDay();
        List<EPGTabItem> days = new ArrayList<>();
        // Offsets -1 to 6 give eight tabs, from yesterday to six days after today.
        for (int offset = -1; offset <= 6; offset++) {
            days.add(new EPGTabItem().setBaseDate(today).setDayOffset(offset));
        }
        tabAdapter.set(days);
        tabAdapter.withOnClickListener((v, adapter, item, position) -> {
            dayOffset = item.getDayOffset();
            // Only the day changes on a tab tap; the result comes back through the getChannels
            // observer.
            viewModel.load(null, dayOffset);
            return true;
        });

        // Scoped to the activity, so the selected time outlives this fragment's view and is shared
        // with anything else in the activity that reads this view model.
        timeModel = new ViewModelProvider(requireActivity()).get(VodDetailsViewModel.class);
        viewModel = new ViewModelProvider(this, new ViewModelFactory(requireContext())).get(LiveChannelsViewModel.class);
        // Any of the three sources can arrive first; show() does nothing until the channels exist.
        viewModel.getChannels().observe(getViewLifecycleOwner(), channels -> show());
        viewModel.getFavourites().observe(getViewLifecycleOwner(), favourites -> show());
        timeModel.getSelectedTimeLiveData().observe(getViewLifecycleOwner(), time -> show());
        viewModel.error().observe(getViewLifecycleOwner(), message -> ToastHelper.show(getContext(), message));
        // A retained view model already holds channels after recreation, so channels and
        // favourites load only once.
        if (viewModel.getChannels().getValue() == null) {
            viewModel.load(null, dayOffset);
            viewModel.loadFavourites();
        }
    }

    /**
     * The channel's programmes instead of the grid.
     */
    public void selectChannel(EpgChannelsView.ChannelSelection selection) {
        channelId = selection.getChannelId();
        show();
    }

    private void show() {
        List<EpgChannel> channels = viewModel.getChannels().getValue();
        if (channels == null) {
            return;
        }
        // Exactly one of the two lists is visible, decided by channelId.
        ViewUtils.setVisible(grid, channelId == -1);
        ViewUtils.setVisible(programmes, channelId != -1);
        if (channelId == -1) {
            Set<Long> favourites = viewModel.getFavourites().getValue();
            List<EPGChannelItem> items = new ArrayList<>();
            for (EpgChannel channel : channels) {
                List<EpgEvent> events = new ArrayList<>();
                for (EpgItem programme : channel.getEpgItems()) {
                    events.add(new EpgEvent(channel, programme));
                }
                EPGChannelItem item = new EPGChannelItem(channel, dayOffset, events,
                        favourites != null && favourites.contains(channel.getChannelId()));
                item.setListener(this);
                // Every column is rebuilt at the same HHmm time, so all columns line up on one
                // moment.
                item.selectEventAtTime(selectedTime());
                items.add(item);
            }
            gridAdapter.set(items);
            return;
        }
        // The loop checks every channel. If none has the id, the title and the programme list stay
        // as they were.
        for (EpgChannel channel : channels) {
            if (channel.getChannelId() == channelId) {
                ((EpgChannelsView) requireActivity()).setScreenTitle(channel.getChannelItem().getName());
                List<OneChannelEPGItem> items = new ArrayList<>();
                for (EpgItem programme : channel.getEpgItems()) {
                    items.add(new OneChannelEPGItem().bindEpg(channel.getChannelItem(), programme).setActionListener(this));
                }
                programmeAdapter.set(items);
            }
        }
    }

    /**
     * The time chosen as HHmm: a part of the day at its start (morning 8:00, noon 12:00, evening
     * 20:00), now for none.
     */
    private int selectedTime() {
        // Examples: null or -1 at 14:35 gives 1435, -3 gives 1200, and an hour chosen as 1700 is
        // returned as 1700.
        Integer time = timeModel.getSelectedTimeLiveData().getValue();
        if (time == null || time == -1) {
            DateTime now = new DateTime();
            return now.getHourOfDay() * 100 + now.getMinuteOfHour();
        }
        switch (time) {
            case -2:
                return 800;
            case -3:
                return 1200;
            case -4:
                return 2000;
            default:
                return time;
        }
    }

    private void openProgramme(ChannelItem channel, EpgItem programme) {
        // Passes the programme's id and start and end times, so the details open on that programme
        // rather than on the channel alone.
        LiveDetailsActivity.launch(requireActivity(), new LiveArgs((int) channel.getIdChannel(), programme.getIdEpg(),
                channel.getMoralityLevel(), programme.getStartutc(), programme.getEndutc(), channel.isFta()));
    }

    /**
     * The time argument is ignored. The channel's id goes to the host activity instead of
     * switching modes here.
     */
    @Override
    public void onChannelSelected(int time, EpgChannel channel) {
        ((EpgChannelsView) requireActivity()).onChannelSelected(new EpgChannelsView.ChannelSelection(channel.getChannelId()));
    }

    /**
     * The channel itself, live.
     */
    @Override
    public void onShowMoreActions(EPGChannelItem item) {
        ChannelItem channel = item.getChannel().getChannelItem();
        // These LiveArgs carry no programme id and no times.
        LiveDetailsActivity.launch(requireActivity(), new LiveArgs(channel.getIdChannel(), channel.getMoralityLevel(), channel.isFta()));
    }

    @Override
    public void onEventClick(int rowIndex, EpgChannel channel, int channelIndex, EpgEvent event) {
        // The grid's event tap, the list's more and item taps, and its play tap all open the same
        // details screen.
        openProgramme(channel.getChannelItem(), event.getProgram());
    }

    @Override
    public void onMoreClick(OneChannelEPGItem item) {
        openProgramme(item.getChannelItem(), item.getEpgItem());
    }

    @Override
    public void onItemClick(OneChannelEPGItem item) {
        openProgramme(item.getChannelItem(), item.getEpgItem());
    }

    @Override
    public void onPlayClick(OneChannelEPGItem item) {
        openProgramme(item.getChannelItem(), item.getEpgItem());
    }
}
