/*
 * Represents one programme row in a single-channel EPG list as a FastAdapter item, shown either
 * from a catchup asset or from a channel's EPG entry. Callers fill it through setCatchupAsset or
 * bindEpg, both of which also set the adapter identifier, and attach an ActionListener that
 * receives play, more and row clicks. When a view holder binds, a set catchup asset wins over the
 * EPG data, and the EPG path uses the current time to decide whether to show the live tag and the
 * play button.
 */
package tv.cybedex.tucano.feature.live.epgchannels.page;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import com.mikepenz.fastadapter.FastAdapter;

import images.ImageLoader;

import od.ImageUriBuilder;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import com.mikepenz.fastadapter.items.AbstractItem;

import tv.cybedex.tucano.common.model.ChannelItem;
import tv.cybedex.tucano.common.model.catchup.CatchupAssetItem;
import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgItem;

import utils.DateHelper;
import utils.LocaleHelper;
import sd.ViewUtils;

public class OneChannelEPGItem extends AbstractItem<OneChannelEPGItem, OneChannelEPGItem.ViewHolder> {

    private ChannelItem channelItem;
    private EpgItem epgItem;
    /**
     * When non-null, this item renders as a catchup row whatever epgItem holds.
     */
    private CatchupAssetItem catchupAsset;
    /**
     * Must be set before the row is clicked; the click handlers call it without a null check.
     */
    private ActionListener actionListener;

    public ChannelItem getChannelItem() {
        return channelItem;
    }

    public EpgItem getEpgItem() {
        return epgItem;
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    /**
     * True once setCatchupAsset has been given an asset; bindView uses this to pick the catchup
     * path.
     */
    public boolean hasCatchupAsset() {
        return catchupAsset != null;
    }

    public interface ActionListener {
        void onMoreClick(OneChannelEPGItem item);

        void onItemClick(OneChannelEPGItem item);

        void onPlayClick(OneChannelEPGItem item);
    }

    public OneChannelEPGItem setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
        return this;
    }

    /**
     * Requires a non-null asset, since its asset id becomes the adapter identifier.
     */
    public OneChannelEPGItem setCatchupAsset(CatchupAssetItem catchupAsset) {
        this.catchupAsset = catchupAsset;
        // adapter identifier
        withIdentifier(catchupAsset.getAssetItem().getAssetId());
        return this;
    }

    /**
     * The identifier is built from the EPG id and the start time together, so one EPG id at two
     * start times gives distinct adapter entries; epgItem must be non-null.
     */
    public OneChannelEPGItem bindEpg(ChannelItem channelItem, EpgItem epgItem) {
        this.channelItem = channelItem;
        this.epgItem = epgItem;
        // adapter identifier
        withIdentifier(epgItem.getIdEpg() + epgItem.getStartutc());
        return this;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_one_channel_epg;
    }

    /**
     * Equal only when the base item check passes and channel, EPG entry and catchup asset all
     * match, so rows that pass the base check but carry different content are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OneChannelEPGItem)) return false;
        if (!super.equals(o)) return false;
        OneChannelEPGItem that = (OneChannelEPGItem) o;
        return Objects.equals(channelItem, that.channelItem) &&
                Objects.equals(epgItem, that.epgItem) &&
                Objects.equals(catchupAsset, that.catchupAsset);
    }

    @Override
    public int getType() {
        return R.id.item_one_channel_epg;
    }

    /**
     * Hashes the same fields equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), channelItem, epgItem, catchupAsset);
    }

    protected static class ViewHolder extends FastAdapter.ViewHolder<OneChannelEPGItem> {

        @BindView(R.id.iv_one_channel_epg_play)
        protected ImageView ivPlayButton;
        @BindView(R.id.iv_one_channel_epg_cover)
        protected ImageView ivBackgroundImage;
        @BindView(R.id.iv_one_channel_epg_more)
        protected ImageView ivDotsButton;

        @BindView(R.id.tv_one_channel_epg_time)
        protected TextView tvTime;
        @BindView(R.id.tv_one_channel_live)
        protected TextView tvLive;
        @BindView(R.id.tv_one_channel_title)
        protected TextView tvProgramTitle;
        @BindView(R.id.tv_one_channel_description)
        protected TextView tvProgramDescrption;


        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void bindView(OneChannelEPGItem item, List<Object> list) {
            // Catchup takes precedence, so an item given both a catchup asset and EPG data shows
            // only the catchup.
            if (item.hasCatchupAsset()) {
                bindCatchupItem(item);
            } else {
                bindEpgItem(item);
            }
            // Listeners are replaced on every bind and capture the item just bound, so a recycled
            // holder reports clicks for its current item.
            ivPlayButton.setOnClickListener(view -> handlePlayClick(item, view));
            ivDotsButton.setOnClickListener(view -> handleMoreClick(item, view));
            itemView.setOnClickListener(view -> handleItemClick(item, view));
        }

        private static void handlePlayClick(OneChannelEPGItem item, View view) {
            item.actionListener.onPlayClick(item);
        }

        private static void handleMoreClick(OneChannelEPGItem item, View view) {
            item.actionListener.onMoreClick(item);
        }

        private static void handleItemClick(OneChannelEPGItem item, View view) {
            item.actionListener.onItemClick(item);
        }

        private void bindCatchupItem(OneChannelEPGItem item) {
            String currentLang = LocaleHelper.getLanguage(itemView.getContext());
            // The cover request is sized 600 by 300 and keyed by cover type, image id and current
            // language.
            ImageLoader.load(itemView.getContext(),
                    ivBackgroundImage,
                    item.catchupAsset.getAssetItem().getCoverUriBuilder().forLanguage(currentLang).buildSized(600, 300),
                    ImageUriBuilder.KEYS.cacheKey("" + item.catchupAsset.getAssetItem().getCoverType(), item.catchupAsset.getAssetItem().getImageId(), currentLang),
                    R.drawable.brand_placeholder,
                    null,
                    null
            );
            tvTime.setText(DateHelper.INSTANCE.getTimeFormatter().print(item.getCatchupAsset().getStartDate()));
            tvProgramTitle.setText(item.getCatchupAsset().getAssetItem().getDirectMetadata().getTitle());
            tvProgramDescrption.setText(item.getCatchupAsset().getAssetItem().getDirectMetadata().getDescription());
            // Catchup rows never show the live tag and always show the play button.
            ViewUtils.hide(tvLive);
            ViewUtils.show(ivPlayButton);
        }

        private void bindEpgItem(OneChannelEPGItem item) {
            String currentLang = LocaleHelper.getLanguage(itemView.getContext());
            ImageUriBuilder builder = item.getEpgItem().getEpgUriBuilder(480, 270);
            // Without a builder, the holder is cleared and given the placeholder, since a recycled
            // holder may still show or be loading a previous row's cover.
            if (builder != null) {
                ImageLoader.load(itemView.getContext(),
                        ivBackgroundImage,
                        builder.forLanguage(currentLang).buildSized(600, 300),
                        ImageUriBuilder.KEYS.cacheKey("500", item.getEpgItem().getDirectMetadata().getDirectMetadataEpg().getADIMAGEID(), currentLang),
                        R.drawable.brand_placeholder,
                        null,
                        null
                );
            } else {
                ImageLoader.clear(ivBackgroundImage);
                ivBackgroundImage.setImageResource(R.drawable.brand_placeholder);
            }
            tvTime.setText(DateHelper.INSTANCE.getTimeFormatter().print(DateHelper.INSTANCE.utcToMillis(item.getEpgItem().getStartutc())));
            tvProgramTitle.setText(item.getEpgItem().getTitle());
            tvProgramDescrption.setText(item.getEpgItem().getSynopsis());

            // Three cases by start and end time: airing now shows the live tag and play; not yet
            // started hides the tag and makes play invisible; started but not airing now hides the
            // tag and shows play.
            if (DateHelper.INSTANCE.isNowBetween(
                    DateHelper.INSTANCE.utcToMillis(item.getEpgItem().getStartutc()),
                    DateHelper.INSTANCE.utcToMillis(item.getEpgItem().getEndutc()))
            ) {
                tvLive.setVisibility(View.VISIBLE);
                ViewUtils.show(ivPlayButton);
            } else {
                ViewUtils.hide(tvLive);
                Date now = new Date();
                if (new Date(DateHelper.INSTANCE.utcToMillis(item.getEpgItem().getStartutc())).after(now)) {
                    ViewUtils.invisible(ivPlayButton);
                } else {
                    ViewUtils.show(ivPlayButton);
                }
            }
        }

        @Override
        public void unbindView(OneChannelEPGItem item) {
            // Only the two button listeners are cleared; the row's own click listener stays until
            // the next bind replaces it.
            ivPlayButton.setOnClickListener(null);
            ivDotsButton.setOnClickListener(null);
        }
    }

    public CatchupAssetItem getCatchupAsset() {
        return catchupAsset;
    }
}
