/*
 * Represents one channel cell in the channel search grid, using FastAdapter's item model. The
 * owning screen creates one item per channel and sets the channel and a click listener through the
 * chained setters. The adapter then creates a ViewHolder for the layout and calls bindView with
 * the item. The holder sizes every child view from a width derived from the screen, fills the
 * name, number, radio mark, logo and lock icon from the channel, and forwards taps to the
 * listener. unbindView detaches the tap handler when the holder is recycled.
 */
package tv.cybedex.tucano.feature.live.search;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import com.mikepenz.fastadapter.FastAdapter;

import java.util.List;

import com.mikepenz.fastadapter.items.AbstractItem;

import od.ImageUriBuilder;

import ji.ContentLock;

import sd.LocaleUtils;
import sd.ViewUtils;

import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgChannel;

import images.ImageLoader;

public class LiveChannelSearchContentItem extends AbstractItem<LiveChannelSearchContentItem, LiveChannelSearchContentItem.ViewHolder> {

    private ChannelClickListener clickListener;
    private EpgChannel channel;

    // Cell width: screen width minus 140px, split into 3 columns in portrait and 5 in landscape.
    public static int calculateItemWidth(Context context) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // For a 1080x1920 portrait screen this gives (1080-140)/3 = 313. For 1920x1080 landscape
        // it gives (1920-140)/5 = 356. Orientation comes only from comparing width and height, so
        // a square screen counts as landscape.
        return (displayMetrics.widthPixels - 140) / (displayMetrics.widthPixels < displayMetrics.heightPixels ? 3 : 5);
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    /**
     * Both setters return this so an item can be configured in one chained expression. A null
     * listener makes taps do nothing, and a null channel leaves the cell blank.
     */
    public LiveChannelSearchContentItem setClickListener(ChannelClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public LiveChannelSearchContentItem setChannel(EpgChannel channel) {
        this.channel = channel;
        return this;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_live_channel_search;
    }

    @Override
    public int getType() {
        return R.id.item_language_title;
    }

    public interface ChannelClickListener {
        void onChannelClicked(EpgChannel channel);
    }

    protected static class ViewHolder extends FastAdapter.ViewHolder<LiveChannelSearchContentItem> {

        @BindView(R.id.item_channel_image)
        protected AppCompatImageView channelImage;
        @BindView(R.id.item_channel_number)
        protected AppCompatTextView channelNumber;
        @BindView(R.id.item_channel_radio)
        protected AppCompatTextView channelRadio;
        @BindView(R.id.item_channel_title)
        protected AppCompatTextView channelTitle;
        @BindView(R.id.item_channel_lock)
        protected AppCompatImageView channelLock;
        @BindView(R.id.item_channel_container)
        protected View channelContainer;
        @BindView(R.id.item_channel)
        protected ViewGroup itemChannel;

        /**
         * This is computed once, in the constructor, so a holder keeps the width that matched the
         * screen when it was created.
         */
        private int itemWidth;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            itemWidth = calculateItemWidth(view.getContext());
        }

        /**
         * Reads the item's fields at click time, so the listener receives the channel held by the
         * item this cell was bound to.
         */
        private static void dispatchItemClick(LiveChannelSearchContentItem item, View view) {
            if (item.clickListener == null) {
                return;
            }
            item.clickListener.onChannelClicked(item.channel);
        }

        /**
         * Every size follows itemWidth. For example, with itemWidth 313 the container is 313x313,
         * the lock is 104x104, the logo is 208x208 (313/1.5 truncated) and both texts are 31px.
         */
        private void applyItemSizes() {
            ViewGroup.LayoutParams params = itemChannel.getLayoutParams();
            params.width = itemWidth;
            itemChannel.setLayoutParams(params);

            // Channel container
            params = channelContainer.getLayoutParams();
            params.height = params.width = itemWidth;
            channelContainer.setLayoutParams(params);

            // Channel lock
            params = channelLock.getLayoutParams();
            params.width = itemWidth / 3;
            params.height = itemWidth / 3;
            channelLock.setLayoutParams(params);

            // Channel image
            params = channelImage.getLayoutParams();
            params.width = (int) (itemWidth / 1.5);
            params.height = (int) (itemWidth / 1.5);
            channelImage.setLayoutParams(params);

            // Texts
            channelRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemWidth / 10);
            channelNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemWidth / 10);
        }

        @Override
        public void bindView(LiveChannelSearchContentItem item, List<Object> payloads) {
            // Sizes are reapplied on every bind before any content is set. The logo request below
            // reads the logo's width and height back from these layout params.
            applyItemSizes();
            // Clear what a previous channel left on a recycled holder.
            channelTitle.setText(null);
            channelNumber.setText(null);
            ViewUtils.setVisibility(channelRadio, false, View.INVISIBLE);
            ImageLoader.clear(channelImage);
            channelLock.setVisibility(View.INVISIBLE);
            // With no channel or no channel item, the cell stays blank and no click handler is
            // set.
            if (item.channel == null || item.channel.getChannelItem() == null)
                return;

            channelTitle.setText(item.channel.getChannelItem().getName());
            channelNumber.setText(String.valueOf(item.channel.getChannelItem().getLcn()));
            ViewUtils.setVisibility(channelRadio, item.channel.getChannelItem().isRadio(), View.INVISIBLE);

            // An id of -1 skips the logo, the lock icon and the click handler. Such a channel
            // shows its title and number but does not respond to taps.
            if (item.channel.getChannelItem().getIdChannel() == -1)
                return;

            // The language goes into both the image URI and the cache key, so one channel's logo
            // is cached separately for each locale.
            final String language = LocaleUtils.getLocale(itemView.getContext());
            Context context = channelImage.getContext();
            ImageLoader.load(
                    context,
                    channelImage,
                    new ImageUriBuilder()
                            .setImageId(String.valueOf(item.channel.getChannelItem().getIdChannel()))
                            .setImageType("100")
                            .setWidth(channelImage.getLayoutParams().width)
                            .setHeight(channelImage.getLayoutParams().height)
                            .forLanguage(language)
                            .build(),
                    ImageUriBuilder.KEYS.cacheKey("100", item.channel.getChannelItem().getIdChannel(), language),
                    0,
                    null,
                    null);
            ContentLock.instance.updateLockIcon(channelLock, item.channel.getChannelItem(), null);

            // The click handler is set only for channels that passed both checks above. unbindView
            // removes it, so a recycled holder does not report its earlier channel.
            itemView.setOnClickListener(view -> dispatchItemClick(item, view));
        }

        @Override
        public void unbindView(LiveChannelSearchContentItem item) {
            itemView.setOnClickListener(null);
        }

    }

}
