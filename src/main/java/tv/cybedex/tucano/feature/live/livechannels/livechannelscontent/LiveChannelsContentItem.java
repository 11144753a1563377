/*
 * Renders one live channel as a list row: its logo, name and badges, plus the programme airing now
 * with its time span, duration, progress bar and background image, or a synopsis placeholder when
 * no current programme is found. The item is configured through chained setters before it goes
 * into a FastAdapter. getViewHolder then builds the inner ViewHolder, which sizes the row from the
 * item's width and height. bindView reads the item's channel, flags and listener each time the row
 * is shown. Taps on the row, play button or lock icon, and long presses, are forwarded to the
 * ContentItemListener.
 */
package tv.cybedex.tucano.feature.live.livechannels.livechannelscontent;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import com.mikepenz.fastadapter.FastAdapter;

import java.util.List;

import ji.ContentLock;

import com.mikepenz.fastadapter.items.AbstractItem;

import od.ImageUriBuilder;

import sd.DeviceUtils;
import sd.ProfileManager;
import sd.StringUtils;
import sd.ViewUtils;

import tv.cybedex.tucano.common.model.ChannelItem;
import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgChannel;
import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgItem;

import images.ImageLoader;

import utils.TimeUtils;

/**
 * List item showing a live channel and its current programme
 */
public class LiveChannelsContentItem extends AbstractItem<LiveChannelsContentItem, LiveChannelsContentItem.ViewHolder> {

    /**
     * Receives every gesture on the row; the click handlers call it without a null check, so it
     * has to be set before the row can be tapped.
     */
    private ContentItemListener listener;

    /**
     * Source of the channel and its current programme; bindView dereferences it with no null
     * check, so it must be set before the row is bound.
     */
    private EpgChannel epgChannel;

    // -1 keeps the layout's own width
    private int width = -1;
    /**
     * 0 means the row uses the item_content_live_height dimension; any other value replaces that
     * height in the ViewHolder constructor.
     */
    private int height = 0;
    /**
     * selected drives the highlight view, favourite the favourite icon, and showSynopsis whether a
     * row without a current programme shows the channel synopsis.
     */
    private boolean selected = false;
    private boolean showSynopsis = false;
    private boolean favourite = false;

    public LiveChannelsContentItem() {
    }

    public EpgChannel getEpgChannel() {
        return epgChannel;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * Setters return this so a row can be configured in one chain, e.g. new
     * LiveChannelsContentItem().setEpgChannel(c).setListener(l).setSelected(true).
     */
    public LiveChannelsContentItem setSelected(boolean isSelected) {
        this.selected = isSelected;
        return this;
    }

    public LiveChannelsContentItem setFavourite(boolean isFavourite) {
        this.favourite = isFavourite;
        return this;
    }

    public boolean isFavourite() {
        return this.favourite;
    }


    public LiveChannelsContentItem setListener(ContentItemListener listener) {
        this.listener = listener;
        return this;
    }

    public LiveChannelsContentItem setEpgChannel(EpgChannel epgChannel) {
        this.epgChannel = epgChannel;
        return this;
    }

    /**
     * Takes effect only when a ViewHolder is created, since the size is applied in its
     * constructor. For example, setSize(300, 200) gives a 300 by 200 pixel row, while setSize(-1,
     * 0) keeps the layout's width and the dimension height.
     */
    public LiveChannelsContentItem setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public LiveChannelsContentItem setShowSynopsis(boolean showSynopsis) {
        this.showSynopsis = showSynopsis;
        return this;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_live_list_content;
    }

    /**
     * The layout id doubles as the view type that FastAdapter uses to tell item kinds apart when
     * reusing holders.
     */
    @Override
    public int getType() {
        return R.id.item_live_list_content;
    }

    @Override
    public String toString() {
        return epgChannel != null ? epgChannel.toString() : super.toString();
    }


    /**
     * Declared as an inner class so its constructor can read the creating item's width and height.
     */
    protected class ViewHolder extends FastAdapter.ViewHolder<LiveChannelsContentItem> {

        private int itemHeight;

        @BindView(R.id.iv_play)
        ImageView ivPlayButton;
        @BindView(R.id.background_view)
        ImageView ivBackgroundImage;
        @BindView(R.id.iv_channel_logo)
        ImageView ivChannelLogo;
        @BindView(R.id.tv_channel_name)
        TextView tvChannelTitle;
        @BindView(R.id.tv_program_name)
        TextView tvProgramTitle;
        @BindView(R.id.tv_start_n_end)
        TextView tvProgramTime;
        @BindView(R.id.tv_duration)
        TextView tvDuration;
        @BindView(R.id.item_live_list_content_selected_view)
        View selectedView;
        @BindView(R.id.tv_radio_tag)
        View tvRadioTag;
        @BindView(R.id.iv_content_lock)
        ImageView ivContentLock;
        @BindView(R.id.iv_fta_flag)
        ImageView ivFtaFlag;
        @BindView(R.id.iv_favourite)
        ImageView ivFavourite;

        @BindView(R.id.pb_channel)
        protected ProgressBar progressBarChannel;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Default row height in pixels, used when the item's height is 0.
            itemHeight = (int) view.getResources().getDimension(R.dimen.item_content_live_height);
            // The cast needs the row's layout params to be GridLayoutManager.LayoutParams; any
            // other params type throws ClassCastException here.
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            //set size
            if (width != -1) {
                lp.width = width;
            }
            lp.height = (height == 0) ? itemHeight : height;
            // Setting the params back makes the view pick up the changed size.
            itemView.setLayoutParams(lp);
        }

        /*
         * Click Handlers
         */

        private static void handleItemClick(LiveChannelsContentItem item, View v) {
            // Each handler forwards to the item's listener, passing the item whose row was
            // touched.
            item.listener.onItemClick(item);
        }

        private static void handlePlayClick(LiveChannelsContentItem item, View v) {
            item.listener.onPlayClick(item);
        }

        private static boolean handleItemLongClick(LiveChannelsContentItem item, View v) {
            // The returned value goes back to Android, where true marks the long press as
            // consumed.
            return item.listener.onItemLongClick(item);
        }

        private static void handleLockClick(LiveChannelsContentItem item, View v) {
            item.listener.onLockClick(item);
        }

        /**
         * Called through itemView.post from bindView, so the row has been laid out and getWidth
         * reflects its measured width.
         */
        private void loadBackgroundImage(EpgItem epgItem) {
            final int w = itemView.getWidth();
            // Height keeps a 16:9 ratio; e.g. a 320 pixel wide row asks for a 320 by 180 image.
            final int h = (int) (w * 9f / 16f);

            final ImageUriBuilder uriBuilder = epgItem.getEpgUriBuilder(w, h);

            // Without a builder no image is requested, and the view is filled with the plain
            // background colour instead.
            if (uriBuilder != null) {
                // The cache key combines a fixed tag, the programme's image id and the device id.
                ImageLoader.loadImageWithDrawable(
                        itemView.getContext(),
                        ivBackgroundImage,
                        uriBuilder.build(),
                        ImageUriBuilder.KEYS.cacheKey("500", epgItem.getDirectMetadata().getDirectMetadataEpg().getADIMAGEID(), DeviceUtils.getDeviceId(itemView.getContext())),
                        itemView.getContext().getResources().getDrawable(R.color.login_files_text_color),
                        null,
                        null
                );
            } else {
                ivBackgroundImage.setImageResource(R.color.login_files_text_color);
            }
        }

        private void showProgramTime(Context context, EpgItem epgItem) {

            String timeText = epgItem.getStartToString(context) + " - " + epgItem.getEndToStarting(context);
            // The cast applies to the difference before the division by 60, so an end 3600 after
            // the start gives 60. formatDuration renders that with H and MN units, and the result
            // is wrapped in parentheses.
            int duration = (int) (epgItem.getEndutc() - epgItem.getStartutc()) / 60;
            String durationText = String.format("(%s)", TimeUtils.INSTANCE.formatDuration(duration, "H", "MN"));

            tvProgramTime.setText(timeText);
            tvDuration.setText(durationText);
        }

        /**
         * Shows or hides the title, time, duration and progress bar together; callers pass
         * View.VISIBLE or View.GONE.
         */
        private void setProgramVisibility(int visible) {

            tvProgramTitle.setVisibility(visible);
            tvProgramTime.setVisibility(visible);
            tvDuration.setVisibility(visible);
            progressBarChannel.setVisibility(visible);

        }

        /**
         * Runs each time a recycled holder is reused, so every view and listener is set again from
         * the given item. The lambdas capture this item, so clicks reach the row currently shown.
         */
        @Override
        public void bindView(final LiveChannelsContentItem item, List<Object> payloads) {

            // The device id goes into the logo URL and into both image cache keys.
            final String deviceId = DeviceUtils.getDeviceId(itemView.getContext());

            ViewUtils.setVisible(selectedView, item.selected);
            ViewUtils.setVisible(tvRadioTag, item.epgChannel.getChannelItem().isRadio());

            // load logo
            final int logoWidth = (int) itemView.getResources().getDimension(R.dimen.dp_56);
            // The logo is requested at the width of the dp_56 dimension. Its id is turned into a
            // string by concatenation, and the cache key pairs it with the channel id and device
            // id so each channel's logo is cached separately.
            final ChannelItem channelItem = item.getEpgChannel().getChannelItem();
            final ImageUriBuilder uriBuilder = channelItem.getLogoUriBuilder(logoWidth, false);
            final String id = "" + channelItem.getLogoId(false);

            ImageLoader.loadImageWithResource(
                    itemView.getContext(),
                    ivChannelLogo,
                    uriBuilder.withDeviceId(deviceId).build(),
                    ImageUriBuilder.KEYS.cacheKey(id, channelItem.getIdChannel(), deviceId), R.mipmap.placeholder_thumbnail,
                    null,
                    null
            );


            //Lock icon
            final ContentLock.Manager contentLock = ContentLock.instance;
            // The shared content lock manager sets the lock icon from the channel alone, before
            // the profile flags are read.
            contentLock.updateLockIcon(ivContentLock, channelItem, null);

            // Both profile flags drive the badges below. The FTA flag shows only for an FTA
            // channel on a profile that is not parentally locked. The play button shows whenever
            // the profile is not parentally locked, or otherwise when it is unrestricted and the
            // content lock finds the channel accessible. For example, a locked, restricted profile
            // hides the play button, while a locked, unrestricted profile on an accessible channel
            // shows it.
            final boolean isParentalLocked =  ProfileManager.getInstance(itemView.getContext()).isParentalLocked();
            final boolean isRestricted = ProfileManager.getInstance(itemView.getContext()).isRestricted();

            //FTA Flag
            ViewUtils.setVisible(ivFtaFlag,
                    item.getEpgChannel().getChannelItem() != null
                            && item.getEpgChannel().getChannelItem().isFta()
                            && !isParentalLocked);

            //Play button
            ViewUtils.setVisible(ivPlayButton,
                    (!isRestricted && contentLock.isAccessible(channelItem))
                            || !isParentalLocked);

            // Click
            itemView.setOnClickListener(v -> handleItemClick(item, v));

            //set channel title
            tvChannelTitle.setText(item.epgChannel.getChannelItem().getName());

            //set play click listener
            ivPlayButton.setOnClickListener(v -> handlePlayClick(item, v));

            //set long click listener
            itemView.setOnLongClickListener(v -> handleItemLongClick(item, v));

            //set lock click listener
            ivContentLock.setOnClickListener(v -> handleLockClick(item, v));

            //favourite icon
            ViewUtils.setVisible(ivFavourite, item.favourite);

            // EPG Details
            final EpgItem epgItem = item.getEpgChannel().getEpgItemFromNow();

            // With a current programme, the row shows its title and times. The progress bar's
            // maximum is the programme length in minutes, and its progress is the value from
            // getProgressFromNow.
            if (epgItem != null) {
                tvProgramTitle.setText(epgItem.getTitle());
                showProgramTime(itemView.getContext(), epgItem);

                progressBarChannel.setMax(epgItem.getDurationMinutes());
                progressBarChannel.setProgress(epgItem.getProgressFromNow());

                // The image load is deferred until after layout, while the programme views are
                // made visible right away.
                itemView.post(() -> loadBackgroundImage(epgItem));
                setProgramVisibility(View.VISIBLE);
            } else {
                // Hiding the group first and then showing only the title leaves the title visible
                // for the synopsis. The no_information_available text is used when the synopsis is
                // empty.
                setProgramVisibility(View.GONE);
                if (showSynopsis) {
                    ViewUtils.show(tvProgramTitle);
                    final String synopsis = channelItem.getSynopsis();
                    tvProgramTitle.setText(StringUtils.Companion.isEmpty(synopsis)
                            ? tvProgramTime.getContext().getString(R.string.no_information_available)
                            : synopsis);
                }
                // Resets the background to the plain colour so a recycled row does not keep an
                // image from another programme.
                ivBackgroundImage.setImageDrawable(itemView.getContext().getResources().getDrawable(R.color.login_files_text_color));

            }

        }

        /**
         * Only the play button's listener is cleared; the row, long-click and lock listeners stay
         * until the next bind replaces them.
         */
        @Override
        public void unbindView(LiveChannelsContentItem item) {
            ivPlayButton.setOnClickListener(null);
        }
    }

    /**
     * Callbacks for the four row gestures; onItemLongClick's result tells Android whether the long
     * press was consumed.
     */
    public interface ContentItemListener {
        void onItemClick(LiveChannelsContentItem item);

        void onPlayClick(LiveChannelsContentItem item);

        void onLockClick(LiveChannelsContentItem item);

        boolean onItemLongClick(LiveChannelsContentItem item);
    }

}
