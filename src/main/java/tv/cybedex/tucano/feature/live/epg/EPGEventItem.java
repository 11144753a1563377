/*
 * Represents one programme of the electronic programme guide as a list row and fills that row's
 * views when the list binds it. The item holds the event, its channel, the channel and row
 * positions, an optional click listener and a placeholder image. Its inner ViewHolder reads these
 * in bindView to build a styled start-time title, set the texts, decide on a thumbnail and
 * progress bar, and toggle the catch-up and record icons. A click reports the row index, channel,
 * channel index and event through the listener.
 */
package tv.cybedex.tucano.feature.live.epg;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import com.mikepenz.fastadapter.FastAdapter;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;
import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.mikepenz.fastadapter.items.AbstractItem;

import lg.EPGEventListener;

import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgChannel;
import guide.EpgEvent;

import od.ImageUriBuilder;

import sd.LocaleUtils;
import sd.StringUtils;
import sd.ViewUtils;

import tv.cybedex.tucano.TucanoApplication;

import images.ImageLoadCallback;
import images.ImageLoader;

public class EPGEventItem extends AbstractItem<EPGEventItem, EPGEventItem.ViewHolder> {


    private final EpgEvent event;
    private final EpgChannel channel;
    private final int channelIndex, rowIndex;
    /**
     * Read when the row is clicked, not when it is bound, so a listener set after binding is still
     * the one called.
     */
    private EPGEventListener listener = null;
    /**
     * Image resource shown by the loader until the thumbnail arrives; setPlaceholderResId replaces
     * it per item.
     */
    private int placeholderResId = R.mipmap.placeholder_thumbnail;

    public EPGEventItem(EpgChannel channel, int rowIndex, EpgEvent event, int channelIndex) {
        this.event = event;
        this.channel = channel;
        this.channelIndex = channelIndex;
        this.rowIndex=rowIndex;
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_epg_event;
    }

    @Override
    public int getType() {
        // FastAdapter tells item kinds apart by this id, so it must differ from the ids of other
        // item kinds in the same adapter.
        return R.id.item_epg_event;
    }

    public void setListener(EPGEventListener listener) {
        this.listener = listener;
    }

    public void setPlaceholderResId(int placeholderResId) {
        this.placeholderResId = placeholderResId;
    }

    class ViewHolder extends FastAdapter.ViewHolder<EPGEventItem> {

        @BindView(R.id.item_epg_event_title_textview)
        TextView title;

        @BindView(R.id.item_epg_event_subtitle_textview)
        TextView subTitle;

        @BindView(R.id.item_epg_event_subsubtitle_textview)
        TextView subSubtitle;

        @BindView(R.id.item_epg_event_progressbar)
        ProgressBar progressBar;

        @BindView(R.id.item_epg_event_imageview)
        ImageView thumbnail;

        @BindView(R.id.item_epg_event_thumbnail_container)
        View thumbnailContainer;

        @BindView(R.id.item_epg_event_catchup_imageview)
        View catchUp;

        @BindView(R.id.state_indicator)
        ImageView stateIndicator;

        /**
         * Requested thumbnail size in pixels, read once per holder from dimension resources and
         * truncated to int; the constructor replaces the -1 defaults before any bind.
         */
        private int rowWidth = -1, thumbnailHeight = -1;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            Resources res=itemView.getResources();
            rowWidth=(int)res.getDimension(R.dimen.epg_channel_row_layout_width);
            thumbnailHeight= (int) res.getDimension(R.dimen.epg_thumbnail_height);
        }

        private void onItemClick(EPGEventItem item, View v) {
            item.listener.onEventClick(item.rowIndex, item.channel, item.channelIndex, item.event);
        }

        private void bindThumbnail(EPGEventItem item) {
            // Visible only while the event is on air; each branch below ends with the container
            // set to this value, in the image branch once loading completes.
            int visibility = item.event.isOnAir() ? View.VISIBLE : View.GONE;
            if (item.event.getProgram() != null && item.event.getProgram().getDirectMetadata() != null && item.event.getProgram().getDirectMetadata().getDirectMetadataEpg() != null) {
                String locale = LocaleUtils.getLocale(itemView.getContext());
                String thumbnailUrl = item.event.getProgram().getDirectMetadata().getDirectMetadataEpg().getADIMAGEID();
                // With a non-empty image id the container is shown while the image loads. The URL
                // comes from the event sized to rowWidth by thumbnailHeight, and the cache key
                // combines the id with the device locale.
                if (!StringUtils.helper.isEmpty(thumbnailUrl)) {
                    ViewUtils.show(thumbnailContainer);
                    final int finalVisibility = visibility;
                    ImageLoader.load(thumbnail.getContext(),
                            thumbnail,
                            item.event.resize(rowWidth, thumbnailHeight).build(),
                            ImageUriBuilder.KEYS.cacheKey("500", thumbnailUrl, locale),
                            item.placeholderResId,
                            new ImageLoadCallback() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onComplete() {
                                    thumbnailContainer.setVisibility(finalVisibility);
                                }
                            },
                            null);
                } else {
                    thumbnailContainer.setVisibility(visibility);
                }
            } else {
                thumbnailContainer.setVisibility(visibility);
            }
        }

        @Override
        public void bindView(EPGEventItem item, List<Object> list) {


            Date date = new Date(item.event.getStartTime());
            // A new formatter is built on each bind, using the locale of the configured default
            // language rather than the device locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", LocaleUtils.toLocale(TucanoApplication.getAppComponent().getConfig().getEnvironment().getDefaultLanguage()));

            Context context = itemView.getContext();
            Resources res = itemView.getContext().getResources();
            // The text is the start time then the channel name, for example "20:45 (Channel)". The
            // formatted time is always five characters, so the spans from 0 to 5 cover exactly the
            // time, giving it the 15sp size and the bold font.
            SpannableString spannableString = new SpannableString(dateFormat.format(date) + " (" + item.event.getChannelName() + ")");
            spannableString.setSpan(new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.sp_15)), 0,
                    5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new CalligraphyTypefaceSpan(TypefaceUtils.load(context.getAssets(),context.getString(R.string.font_bold))), 0, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            title.setText(spannableString);
            subTitle.setText(item.event.getTitle());
            subSubtitle.setText(item.event.getProgram().getGenre());
            // If is not broadcasting and the duration of the program is less than 1h do not show thumbnail
            if (!item.event.isOnAir() && item.event.getProgram().getDuration() < 3600000l) {
                ViewUtils.hide(thumbnailContainer);
            } else {
                bindThumbnail(item);
                if (item.event.isOnAir()) {
                    // Max is the event length and progress the time since start, both in
                    // milliseconds: for 20:00 to 21:00 viewed at 20:15, max is 3600000 and
                    // progress 900000, a quarter full.
                    progressBar.setMax((int) (item.event.getEndTime() - item.event.getStartTime()));
                    progressBar.setProgress((int) (new Date().getTime() - item.event.getStartTime()));
                    ViewUtils.show(progressBar);
                } else {
                    // Invisible rather than gone, so the row keeps the bar's space for an event
                    // that has a thumbnail but no live progress.
                    ViewUtils.invisible(progressBar);
                }
            }

            boolean hasCatchUp = item.event.isCatchUp();
            ViewUtils.setVisible(catchUp, hasCatchUp);


            ViewUtils.setVisible(stateIndicator, item.event.isRecordable());
            // Applies the event's state array to the icon's drawable, merged with the view's own
            // states.
            stateIndicator.setImageState(item.event.getIndicatorState(), true);

            // Each bind creates a lambda over the current item, so a recycled row reports the
            // event it now shows.
            itemView.setOnClickListener(v -> onItemClick(item, v));
        }

        @Override
        public void unbindView(EPGEventItem item) {
            // Removing the handler on release stops a recycled row from holding on to the previous
            // item.
            itemView.setOnClickListener(null);
        }
    }
}
