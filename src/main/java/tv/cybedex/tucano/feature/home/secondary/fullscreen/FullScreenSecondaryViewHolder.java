/*
 * Draws one home content card of a secondary row in full-screen or regular mode, chosen at
 * construction. The holder sizes itself to the screen width and to the height below the status bar
 * minus 24dp. bindView then runs a fixed chain of steps over the item's HomeContentItem: title,
 * duration or program time, type label, video type badge, play button, progress, channel logo, VOD
 * type icon and free-to-air flag. Most steps return early or hide their views in full-screen mode.
 * Choices follow the integer from getHomeContentItemType: 12 takes the EPG path, 4 and 8 the
 * on-demand paths, and 10 and 11 the link badge.
 */
package tv.cybedex.tucano.feature.home.secondary.fullscreen;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import sd.DisplayUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import java.util.Date;
import java.util.List;

import ji.ImageBindings;

import od.ImageUriBuilder;

import sd.LocaleUtils;
import sd.PreferencesHelper;
import sd.TimeFormatter;
import sd.ViewUtils;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.helper.AssetItemHelper;
import tv.cybedex.tucano.common.model.homecontent.HomeContentItem;
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;
import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgItem;
import tv.cybedex.tucano.feature.home.secondary.SecondaryItem;
import tv.cybedex.tucano.feature.home.secondary.SecondaryViewHolder;

import images.ImageLoader;

import logging.Logger;

public class FullScreenSecondaryViewHolder extends SecondaryViewHolder {
    @BindView(R.id.home_sub_fragment_top_shadow)
    protected View topShadow;

    @BindView(R.id.bottom_container)
    protected LinearLayout bottomContainer;

    @BindView(R.id.home_sub_fragment_see_more)
    protected View seeMore;
    @BindView(R.id.channel_imageview)
    AppCompatImageView channelImage;

    @BindView(R.id.home_sub_fragment_channel_logo)
    protected ImageView channelLogoImageView;

    @BindView(R.id.video_button)
    protected ImageView playButton;

    @BindView(R.id.home_sub_fragment_time)
    protected ImageView clockImageview;

    @BindView(R.id.home_sub_fragment_duration)
    protected TextView durationTextView;

    @BindView(R.id.home_sub_fragment_program_time)
    protected TextView programTimeTextView;

    @BindView(R.id.home_sub_fragment_type)
    protected TextView typeTextView;

    @BindView(R.id.home_sub_fragment_duration_container)
    protected View durationContainer;

    @BindView(R.id.home_sub_fragment_type_container)
    View typeView;
    @BindView(R.id.video_image)
    AppCompatImageView videoImage;
    @BindView(R.id.home_sub_fragment_type_imageview)
    AppCompatImageView videoTypeImageView;
    @BindView(R.id.home_sub_fragment_type_textview)
    TextView videoTypeTextView;

    @BindView(R.id.home_sub_fragment_title)
    TextView title;

    @BindView(R.id.home_sub_fragment_progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.home_sub_fragment_vod_type)
    protected ImageView vodTypeImageView;

    @BindView(R.id.home_sub_fragment_fta)
    protected ImageView ftaFlag;

    /**
     * Fixed at construction; when true the title, duration, type labels, shadow, bottom bar and
     * see-more are left out or made INVISIBLE.
     */
    protected final boolean fullScreen;





    public FullScreenSecondaryViewHolder(final View v, final boolean fullScreen) {
        super(v);
        Context ctx = v.getContext();
        // For example, a 1080x1920 screen with a 72 px status bar at density 3, where 24dp is 72
        // px, gives items of 1080x1776.
        this.setItemSize(
                DisplayUtils.getWidth(ctx),
                DisplayUtils.getHeight(ctx)-(DisplayUtils.getStatusBarHeight(ctx))-DisplayUtils.dp(24));

        ButterKnife.bind(this, v);
        this.fullScreen = fullScreen;
    }

    private void showLiveProgress(final HomeContentItem item) {

        final EpgItem epgItem = item.getEpgItem();

        // The bar shows only for an EPG item that is live; otherwise it goes INVISIBLE so the
        // layout keeps its space.
        if (epgItem == null || !epgItem.isLive()) {
            ViewUtils.setVisibleOr(this.progressBar, false, View.INVISIBLE);
        } else {
            // EPG times are multiplied by 1000 to match the milliseconds from Date. With start
            // 1000 and end 4600 the max is 3,600,000; at 2,800,000 ms the progress is 1,800,000,
            // so the bar is half full.
            this.progressBar.setMax((int)(epgItem.getEndutc()*1000L-epgItem.getStartutc()*1000L));
            this.progressBar.setProgress((int)(new Date().getTime()-epgItem.getStartutc()*1000L));
            ViewUtils.show(this.progressBar);
        }
    }


    private void onSeeMoreClick(final HomeContentItem item, final View view) {

            // The intent comes from the type code and the asset; a null result means no
            // destination, so the click is ignored.
            final Intent generatedIntent = AssetItemHelper.Companion.generateIntentFor(item.getHomeContentItemType(), item.getAssetItem());

            if (generatedIntent == null) {
                return;
            }
            // Sent through LocalBroadcastManager, so only receivers registered in this app process
            // handle it.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.itemView.getContext()).sendBroadcast(generatedIntent);
    }

    private void bindProgramTime(final HomeContentItem item) {

        final EpgItem epgItem = item.getEpgItem();

        // With no EPG item the time views keep whatever state the layout or an earlier bind left.
        if (epgItem == null) {
            return;
        }

        final boolean isLive = epgItem.isLive();

        // The clock icon and the time range appear only for a live program.
        ViewUtils.setVisible(this.clockImageview, isLive);
        ViewUtils.setVisible(this.programTimeTextView, isLive);

        String durationText;
        // A live program shows its time range in the program time field and its length as a
        // duration; a program that is not live shows the range in the duration field. For example,
        // start 3600 and end 9000 give (9000 - 3600) / 60 = 90 minutes, formatted with H and MN
        // units.
        if (isLive) {
            this.programTimeTextView.setText(TimeFormatter.instance.formatTimeRange(this.programTimeTextView.getContext(), epgItem.getStartutc(), epgItem.getEndutc()));

            final int duration = (int) ((epgItem.getEndutc() - epgItem.getStartutc()) / 60);
            durationText = TimeFormatter.instance.formatDuration(
                    duration,
                    "H",
                    "MN");
        } else {
            durationText = TimeFormatter.instance.formatTimeRange(this.durationTextView.getContext(), epgItem.getStartutc(), epgItem.getEndutc());
        }

        this.durationTextView.setText(durationText);
        ViewUtils.show(this.durationContainer);
    }

    private void bindContentType(final HomeContentItem item) {
        // Full-screen cards get no type label.
        if (this.fullScreen) {
            return;
        }

        // Types 4, 12 and 8 each get a label; any other type leaves the label as it was and only
        // logs.
        switch (item.getHomeContentItemType()) {
            case 4:
                bindAssetType(item);
                break;
            case 12:
                bindProgramType(item);
                break;
            case 8:
                bindSeriesType();
                break;
            default:
                Logger.log("not managed");
                break;
        }
    }

    private void bindProgramType(final HomeContentItem item) {
        final String typeText =this.itemView.getContext().getString(R.string.program);
        // The trailing separator divides the label from the time shown next to it.
        this.typeTextView.setText(typeText + " | ");
        ViewUtils.show(this.typeTextView);
        ViewUtils.show(this.durationContainer);
    }

    private void bindAssetType(final HomeContentItem item) {
        final AssetItem assetItem = item.getAssetItem();
        // The category is read only when there is no asset item, and any category makes the label
        // read as series.
        final BasicCategory category = assetItem != null ? null : item.getCategory();
        final boolean isSeries = assetItem != null
                ? assetItem.isSerie()
                : false;
        final boolean isCatchUp = assetItem != null
                && assetItem.getDirectMetadata() != null
                && assetItem.getDirectMetadata().isCatchUp();
        // a category is always labelled as series
        final boolean showSeries = category != null ? true : isSeries;

        final StringBuilder typeTextBuilder = new StringBuilder();
        // Catch-up wins over series, and series wins over movie.
        typeTextBuilder.append(this.itemView.getContext().getString(isCatchUp ? R.string.catch_up
                : showSeries ? R.string.series
                : R.string.movie));

        // This reads the clock visibility set by bindDurationOrTime, which bindView calls before
        // bindContentType.
        if (this.clockImageview.getVisibility() == View.VISIBLE) {
            typeTextBuilder.append(" |");
        }

        this.typeTextView.setText(typeTextBuilder.toString());
        ViewUtils.show(this.typeTextView);
        ViewUtils.show(this.durationContainer);
    }


    private void bindSeriesType() {
        // Series cards never show the clock.
        ViewUtils.hide(this.clockImageview);
        this.typeTextView.setText(this.itemView.getContext().getString(R.string.series));
        ViewUtils.show(this.typeTextView);
        ViewUtils.show(this.durationContainer);
    }

    /**
     * Hidden buttons stay INVISIBLE, not GONE. Type 4 shows its button only for a non-null,
     * non-series asset item.
     */
    private void bindPlayButton(final HomeContentItem item) {
        if (this.fullScreen) {
            ViewUtils.setVisibleOr(this.playButton, false, View.INVISIBLE);
            return;
        }
        final boolean visible;
        // Types 8, 10, 11 and -1 never show the button; any type not listed does.
        switch (item.getHomeContentItemType()) {
            case 4 :
                visible = item.getAssetItem() != null && !item.getAssetItem().isSerie();
                break;
            case 8 :
            case 10 :
            case 11 :
                visible = false;
                break;
            case -1 :
                visible = false;
                break;
            default :
                visible = true;
                break;
        }

        // bindPlayButton runs after bindPlayIcon in bindView, so the visibility set here is the
        // one that holds.
        this.playButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void bindVideoType(final HomeContentItem item) {
        if (this.fullScreen) {
            ViewUtils.setVisibleOr(this.typeView, false, View.INVISIBLE);
            return;
        }

        // Type 1 shows the live badge only for a channel that is not free-to-air; free-to-air
        // channels get the separate FTA flag in bindView.
        switch (item.getHomeContentItemType()) {
            case 1:
                this.videoTypeImageView.setImageResource(R.drawable.on_live);
                this.videoTypeTextView.setText(R.string.navigation_live);
                ViewUtils.setVisible(this.typeView, item.getChannelItem() != null && !item.getChannelItem().isFta());
                break;
            case 4:
            case 8:
                bindOnDemandType(item);
                break;
            case 10:
            case 11:
                this.videoTypeImageView.setImageResource(R.mipmap.sticker_icon_external_link);
                this.videoTypeTextView.setText(R.string.link);
                ViewUtils.show(this.typeView);
                break;
            default:
                ViewUtils.hide(this.typeView);
                break;
        }
    }

    private void bindOnDemandType(final HomeContentItem item) {
        AssetItem assetItem;
        // Only type 4 reads an asset here, so type 8 always takes the plain on-demand branch.
        if(item.getHomeContentItemType() == 4){
            assetItem = item.getAssetItem();
        }else{
            assetItem = null;
        }
        final boolean isCatchUp = assetItem != null && assetItem.getDirectMetadata() != null && assetItem.getDirectMetadata().isCatchUp();

        if (isCatchUp) {
            final Context context = this.videoTypeTextView.getContext();

            this.videoTypeImageView.setImageResource(R.mipmap.menu_white_catchup_ic);
            this.videoTypeTextView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));

            final int remainingTime = AssetItemHelper.Companion.getRemainingTime(assetItem);

            // Zero remaining time reads as today; any other count picks the plural form and
            // inserts the number, so 3 fills in 3 days.
            if (remainingTime == 0) {
                this.videoTypeTextView.setText(context.getString(R.string.common_today));
            } else {
                this.videoTypeTextView.setText(context.getResources().getQuantityString(R.plurals.remaining_days, remainingTime, remainingTime));
            }
        } else {
            // The colour is set back to white because a recycled holder may still carry the
            // catch-up colour.
            this.videoTypeTextView.setTextColor(ContextCompat.getColor(this.videoTypeTextView.getContext(), android.R.color.white));
            this.videoTypeImageView.setImageResource(2131231179);
            this.videoTypeTextView.setText(R.string.navigation_on_demand);
        }
        ViewUtils.show(this.typeView);
    }

    /**
     * These static helpers take the item as a parameter, so the lambdas in bindView capture only
     * the item being bound.
     */
    private static void onPlayClick(final SecondaryItem item, final View view) {
        item.getListener().onPlayClick(item);
    }

    private static void onItemClick(final SecondaryItem item, final View view) {
        item.getListener().onItemClick(item);
    }

    protected void bindProgress(final HomeContentItem item) {
        // Type 12 shows how far a live EPG program has run; every other type shows the asset's
        // watched position.
        switch (item.getHomeContentItemType()) {
            case 12:
                showLiveProgress(item);
                break;
            default:
                bindAssetProgress(item);
                break;
        }
    }

    protected void bindAssetProgress(final HomeContentItem item) {
        final AssetItem assetItem = item.getAssetItem();

        // The bar needs a positive duration and a positive seek time; otherwise it goes INVISIBLE.
        if (assetItem == null || assetItem.getDuration() <= 0 || assetItem.getSeekTime() <= 0) {
            ViewUtils.setVisibleOr(this.progressBar, false, View.INVISIBLE);
        } else {
            // The maximum is the duration passed through toSeconds, and the raw seek time is
            // measured against it.
            this.progressBar.setMax(TimeFormatter.instance.toSeconds(assetItem.getDuration()));
            this.progressBar.setProgress(assetItem.getSeekTime());
            ViewUtils.show(this.progressBar);
        }
    }

    protected void bindDuration(final HomeContentItem item) {
        final AssetItem assetItem = item.getAssetItem();

        // A missing asset gives -1, so it hides the clock just like a zero duration.
        final int duration = assetItem != null ? assetItem.getDuration() : -1;

        // When there is no duration only the clock is hidden; the duration text and container keep
        // their earlier state.
        if (duration <= 0) {
            ViewUtils.hide(this.clockImageview);
        } else {
            this.durationTextView.setText(TimeFormatter.instance.formatDuration(
                    duration,
                    "H",
                    "MN"));
            ViewUtils.show(this.durationContainer);
        }
    }

    /**
     * Type 12 shows EPG timing, and every other type shows the asset duration.
     */
    protected void bindDurationOrTime(final HomeContentItem item) {
        if (this.fullScreen) {
            return;
        }
        switch (item.getHomeContentItemType()) {
            case 12:
                bindProgramTime(item);
                break;
            default:
                bindDuration(item);
                break;
        }
    }

    protected void bindTitle(final HomeContentItem item) {
        if (this.fullScreen) {
            return;
        }

        final AssetItem assetItem = item.getAssetItem();
        final BasicCategory category = item.getCategory();
        final EpgItem epgItem = item.getEpgItem();

        String titleText;
        // The title comes from the asset, then the category, then the EPG item; otherwise it is an
        // empty string, so a recycled holder drops its old title.
        if (assetItem != null) {
            titleText = assetItem.getTitle();
        } else if (category != null) {
            titleText = category.getTitle();
        } else if (epgItem != null) {
            this.title.setText(epgItem.getTitle());
            return;
        } else {
            titleText = "";
        }
        this.title.setText(titleText);
    }

    @Override
    public void bindView(final SecondaryItem item, final List<Object> payloads) {
        // The shared setup from SecondaryViewHolder runs before any field is bound.
        setupItem(this.itemView.getContext(), item);

        ImageBindings.binder.bindPlayIcon(this.playButton,item.getContent().getChannelItem(),item.getContent().getAssetItem());

        final HomeContentItem content = item.getContent();
        bindTitle(content);

        // bindDurationOrTime has to run before bindContentType, which reads the clock visibility
        // it sets.
        bindDurationOrTime(content);
        bindContentType(content);
        bindVideoType(content);
        bindPlayButton(content);

        bindProgress(content);
        // The channel id depends on the content type; a value of -1 skips the logo.
        bindChannelLogo(item.getContent().getChannelIDByType(item.getContent().getHomeContentItemType()));

        ImageBindings.binder.bindVodType(this.vodTypeImageView, content.getAssetItem(), false);

        // The free-to-air flag shows only for FTA channels, and only until the stored preference
        // marks it dismissed.
        ViewUtils.setVisible(this.ftaFlag, content.getChannelItem() != null
                && content.getChannelItem().isFta()
                && !PreferencesHelper.getInstance(this.ftaFlag.getContext()).isFtaFlagDismissed());

        // In full-screen mode this hides the icon after bindVodType has set it.
        if (this.fullScreen) {
            ViewUtils.setVisibleOr(this.vodTypeImageView, false, View.INVISIBLE);
        }

        ViewUtils.setVisibleOr(this.topShadow, !this.fullScreen, View.INVISIBLE);
        ViewUtils.setVisibleOr(this.bottomContainer, !this.fullScreen, View.INVISIBLE);
        ViewUtils.setVisibleOr(this.seeMore, !this.fullScreen, View.INVISIBLE);

        // Handlers are set again on every bind so each one refers to the item now shown.
        this.playButton.setOnClickListener(view -> onPlayClick(item, view));
        this.itemView.setOnClickListener(view -> onItemClick(item, view));
        this.seeMore.setOnClickListener(view -> onSeeMoreClick(content, view));
    }
    @Override
    protected void bindChannelLogo(final long channelID) {

        // With an id of -1 or no logo view, nothing is loaded and the view keeps its earlier
        // state.
        if (channelID!=-1 && this.channelLogoImageView != null) {

            final String language = LocaleUtils.getLocale(this.itemView.getContext());

            // The URI and the cache key are both built from image type "100", the channel id and
            // the locale, so each language's logo is cached separately.
            final java.net.URI imageUrl = new ImageUriBuilder()
                    .setImageId(String.valueOf(channelID))
                    .setImageType("100")
                    .setLocale(language)
                    .build();

            ImageLoader.load(this.channelLogoImageView.getContext(),
                    this.channelLogoImageView,imageUrl,
                    ImageUriBuilder.pathHelper.cacheKey("100", channelID, language),
                    R.drawable.transparent_bg, this.getImageCallback(), null);

            ViewUtils.show(this.channelLogoImageView);
        }
    }
}
