/*
 * Builds one row of the EPG guide for a channel: a header with logo, lock, free-to-air flag,
 * favourite mark and more-actions button, above a vertical list of that channel's events.
 * selectEventAtTime picks which event counts as current. On bind, the holder wraps each event in
 * an EPGEventItem inside a nested RecyclerView and then scrolls that list to the current event
 * after layout. Header and more-actions clicks call the item's EpgListener directly, so it has to
 * be set before the user can click.
 */
package tv.cybedex.tucano.feature.live.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import com.mikepenz.fastadapter.FastAdapter;

import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import com.mikepenz.fastadapter.items.AbstractItem;

import listener.EpgListener;

import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgChannel;
import guide.EpgEvent;

import od.ImageUriBuilder;

import ji.ContentLock;

import sd.DeviceUtils;
import sd.StringUtils;
import sd.ViewUtils;

import tv.cybedex.tucano.feature.myprofiles.items.SpacingItemDecoration;

import images.ImageLoader;

public class EPGChannelItem extends AbstractItem<EPGChannelItem, EPGChannelItem.ViewHolder> {

    private final EpgChannel channel;
    /**
     * This value is passed unchanged to the listener and to every event item.
     */
    private final int time;
    private final List<EpgEvent> events;

    private EpgListener listener;

    /**
     * Position in events of the event to scroll to; 0 means the list is left at its top.
     */
    private int currentIndex = 0;
    private boolean favourite;

    /**
     * The view mode is handed to each event item as its placeholder resource id.
     */
    private int viewMode;

    public EPGChannelItem(EpgChannel channel, int time, List<EpgEvent> events, boolean favourite) {
        super();

        this.channel = channel;
        this.time = time;
        this.events = events;
        this.currentIndex = 0;
        this.favourite = favourite;
    }

    @Override
    public int getType() {
        return R.id.item_epg_channel;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_epg_channel;
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    public EpgChannel getChannel() {
        return this.channel;
    }

    public boolean isFavourite() {
        return this.favourite;
    }

    /**
     * The hour is compared as an HHmm integer, so 14:30 is 1430. For example, with events
     * 1300–1400 and 1400–1530 at 1430, the first event misses and records a delta of 30, then the
     * second contains 1430 and is chosen. An empty list leaves the index at 0.
     */
    public void selectEventAtTime(int currentHour) {
        this.currentIndex = 0;
        Integer eventStartHour;
        Integer eventEndHour;
        Integer delta;
        Integer minDelta = Integer.MAX_VALUE;

        // The pattern formats each event's times in the default time zone as four digits, which
        // are then parsed as integers.
        SimpleDateFormat sdf = new SimpleDateFormat("HHmm");

        for (int i = 0; i < this.events.size(); i++) {
            String startHour = sdf.format(this.events.get(i).getStartTime());
            String endHour = sdf.format(this.events.get(i).getEndTime());
            eventStartHour = Integer.parseInt(startHour);
            eventEndHour = Integer.parseInt(endHour);
            // A programme ending at midnight ends at 2400, after every time of its day.
            if (eventEndHour == 0) eventEndHour = 2400;

            // Delta is the distance from the current time to whichever edge of the event is
            // nearer.
            delta = Math.min(Math.abs(eventStartHour - currentHour), Math.abs(eventEndHour - currentHour));

            // Both bounds are inclusive, and the first event that contains the time wins because
            // the loop stops there.
            if (eventStartHour <= currentHour && currentHour <= eventEndHour) {
                // The current event
                this.currentIndex = i;
                break;
            } else if (delta < minDelta) {
                // The closest event so far
                minDelta = delta;
                this.currentIndex = i;
            }
        }
    }



    public void setListener(EpgListener listener) {
        this.listener = listener;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    class ViewHolder extends FastAdapter.ViewHolder<EPGChannelItem> {

        @BindView(R.id.item_epg_channel_header)
        ImageView header;
        @BindView(R.id.item_epg_channel_header_content_lock)
        ImageView contentLock;
        @BindView(R.id.item_epg_channel_header_content_fta)
        ImageView ftaFlag;
        @BindView(R.id.item_epg_channel_header_more_actions)
        ImageView moreActions;
        @BindView(R.id.item_epg_channel_header_favourite)
        ImageView favourite;
        @BindView(R.id.item_epg_channel_content)
        RecyclerView content;
        @BindView(R.id.item_epg_channel_no_content)
        TextView noContent;


        public ViewHolder(View itemView) {
            super(itemView);

            // ButterKnife binds the fields before they are used. The layout manager and spacing
            // decoration are added once per holder, not on every bind.
            ButterKnife.bind(this, itemView);
            this.content.setLayoutManager(new LinearLayoutManager(this.content.getContext()));

            SpacingItemDecoration decoration = new SpacingItemDecoration((int) itemView.getResources().getDimension(R.dimen.dp_4));
            this.content.addItemDecoration(decoration);
        }

        private void onHeaderClick(EPGChannelItem item, View view) {
            item.listener.onChannelSelected(item.time, item.channel);
        }

        private static void onMoreActionsClick(EPGChannelItem item, View view) {
            item.listener.onShowMoreActions(item);
        }

        @Override
        public void bindView(final EPGChannelItem item, List<Object> payloads) {
            // The device id goes into both the logo URI and its cache key.
            String deviceId = DeviceUtils.getDeviceId(this.itemView.getContext());

            ImageLoader.load(this.header.getContext(),
                    this.header,
                    item.channel.getChannelItem().getEpgLogoUriBuilder().withDeviceId(deviceId).build(),
                    ImageUriBuilder.KEYS.cacheKey(item.channel.getChannelItem().getLogoId(false) + "", item.channel.getChannelItem().getIdChannel(), deviceId),
                    0,
                    null,
                    null);

            // Click handlers are set again on every bind so they capture the current item, since
            // holders are reused across rows.
            this.header.setOnClickListener(view -> onHeaderClick(item, view));

            ContentLock.instance.updateLockIcon(this.contentLock, item.channel.getChannelItem(), null);

            // The free-to-air flag is shown only for a channel that is free to air and not
            // subscribed. A null subscription value counts as not subscribed, so isFta true with
            // subscribed null makes the flag visible.
            if (this.ftaFlag != null && item.getChannel().getChannelItem() != null) {
                ViewUtils.setVisible(
                        this.ftaFlag,
                        item.getChannel().getChannelItem().isFta() && !Boolean.TRUE.equals(item.getChannel().getChannelItem().getSubscribed()));
            }



            this.moreActions.setOnClickListener(view -> onMoreActionsClick(item, view));

            ViewUtils.setVisible(this.favourite, item.favourite);

            int maxEvents = item.events.size();
            // With no events, the list is made invisible while still taking space, and the channel
            // synopsis is shown in its place, or a fallback string when the synopsis is null or
            // empty.
            if (maxEvents > 0) {
                bindEvents(item, maxEvents);
            } else {
                ViewUtils.invisible(content);

                String synopsis = item.channel.getChannelItem().getSynopsis();
                this.noContent.setText(StringUtils.INSTANCE.isNullOrEmpty(synopsis) ? this.itemView.getContext().getString(R.string.no_information_available) : synopsis);

                ViewUtils.show(this.noContent);
            }
        }

        private void bindEvents(EPGChannelItem item, int maxEvents) {
            ViewUtils.show(this.content);
            ViewUtils.invisible(this.noContent);

            // A fresh adapter on every bind replaces whatever rows a reused holder was showing
            // before.
            FastItemAdapter<EPGEventItem> adapter = new FastItemAdapter<>();
            this.content.setAdapter(adapter);

            List<EPGEventItem> events = new ArrayList<>(item.events.size());

            for (int i = 0; i < maxEvents; i++) {
                EPGEventItem eventItem = new EPGEventItem(item.channel, item.time, item.events.get(i), i);
                eventItem.setListener(item.listener);
                eventItem.setPlaceholderResId(item.viewMode);
                events.add(eventItem);
            }

            adapter.set(events);

            // The list is already at its top for index 0, so no scroll is needed.
            if (item.currentIndex == 0) {
                return;
            }

            // Both scroll paths are posted so they run after the new items have been laid out.
            if (tv.cybedex.tucano.feature.live.LiveFeatureFlags.smoothScrollEnabled) {
                this.content.post(() -> scrollToCurrentEvent(item));
            } else {
                this.content.post(() -> scrollToCurrentPosition(item));
            }
        }

        /**
         * This jumps straight to the event and places it at the top, with offset 0.
         */
        private void scrollToCurrentPosition(EPGChannelItem item) {
            ((LinearLayoutManager) this.content.getLayoutManager()).scrollToPositionWithOffset(item.currentIndex, 0);
        }

        private void scrollToCurrentEvent(EPGChannelItem item) {
            // SNAP_TO_START brings the target's top to the list's top, which matches where the
            // instant path puts it.
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(content.getContext()) {

                @Override
                protected int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };
            smoothScroller.setTargetPosition(item.currentIndex);
            this.content.getLayoutManager().startSmoothScroll(smoothScroller);
        }

        /**
         * Nothing is released on unbind; the next bind replaces the adapter and the click
         * listeners.
         */
        @Override
        public void unbindView(EPGChannelItem item) {

        }
    }
}
