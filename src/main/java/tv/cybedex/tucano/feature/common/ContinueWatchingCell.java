/*
 * Binds one "continue watching" row: the cover, the VOD-type and play icons, a resume progress
 * bar, the title, a season/episode subtitle with its separator, and the duration. Row and play
 * clicks go to a ContinueWatchingListener, each wrapped in a new ContinueWatchingContentItem.
 * setImageSize sets the size used for every cover URI and should come before bind; until it is
 * called, both sizes are 0. For series covers, bindImage attaches a CoverLoader, which repeats the
 * same request through the static size getters if the first load fails.
 */
package tv.cybedex.tucano.feature.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.calvaren.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import images.ImageLoader;

import ji.ImageBindings;

import od.ImageUriBuilder;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import kotlin.text.StringsKt;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;
import tv.cybedex.tucano.feature.vod.vodhome.secondary.ContinueWatchingContentItem;

import sd.LocaleUtils;
import sd.TimeFormatter;
import sd.ViewUtils;

import kotlin.collections.CollectionsKt;

public class ContinueWatchingCell {

    /**
     * Gives callers the row's layout and item id without needing a cell.
     */
    public static final Companion companion = new Companion(null);
    /**
     * These sizes are set only by setImageSize. They are read by bindImage and, through the static
     * getters, by CoverLoader.
     */
    private int imageWidth;
    private int imageHeight;

    @BindView(R.id.item_continue_watching_progress_bar)
    public ProgressBar continueWatchingBar;

    @BindView(R.id.item_continue_watching_desc_separator)
    public TextView descSeparatorTextView;

    @BindView(R.id.item_continue_watching_imageview)
    public ImageView imageView;

    @BindView(R.id.item_continue_watching_vod_type)
    public ImageView ivVodType;

    @BindView(R.id.item_continue_watching_play)
    public ImageView playButton;

    @BindView(R.id.item_continue_watching_subtitle_textview)
    public TextView subtitleTextView;

    @BindView(R.id.item_continue_watching_time_textview)
    public TextView timeTextView;

    @BindView(R.id.item_continue_watching_title_textview)
    public TextView titleTextView;

    /**
     * Builds the season and episode text from string resources. For example, season 2 and episode
     * 5 give the season_num text for 2, a space, then the episode_num text for 5. A negative
     * season gives an empty string, and a null or negative episode adds nothing.
     */
    private String buildSubtitle(Context context, int season, Integer episode, Integer ageLimit) {
        ArrayList<String> parts;
        String episodeString;
        String seasonString;

        parts = new ArrayList<>();

        seasonString = "";
        if (season >= 0) {
            StringBuilder append = new StringBuilder();
            String seasonFormat = context.getString(R.string.season_num);
            Intrinsics.checkNotNullExpressionValue(seasonFormat, "context.getString(R.string.season_num)");
            String seasonFormatted = String.format(seasonFormat, Arrays.copyOf(new Object[]{season}, 1));
            Intrinsics.checkNotNullExpressionValue(seasonFormatted, "format(this, *args)");
            StringBuilder seasonBuilder = append.append(seasonFormatted);
            episodeString = "";
            if (episode != null && episode.intValue() >= 0) {
                String episodeFormat = context.getString(R.string.episode_num);
                Intrinsics.checkNotNullExpressionValue(episodeFormat, "context.getString(R.string.episode_num)");
                String episodeFormatted = String.format(episodeFormat, Arrays.copyOf(new Object[]{episode}, 1));
                Intrinsics.checkNotNullExpressionValue(episodeFormatted, "format(this, *args)");
                episodeString = " " + episodeFormatted;
            }
            seasonString = seasonBuilder.append(episodeString).toString();
        }

        if (ageLimit != null) {
            ageLimit.intValue();
        }

        parts.add(seasonString);

        // Keep the leading parts up to the first empty one
        ArrayList<String> shownParts = new ArrayList<>();
        Iterator<String> iterator = parts.iterator();
        while (iterator.hasNext()) {
            String part = iterator.next();
            if (part.length() <= 0) {
                break;
            }
            shownParts.add(part);
        }

        int defaultsMask;
        String separator;
        if (shownParts.size() > 1) {
            defaultsMask = 62;
            separator = " | ";
        } else {
            separator = null;
            defaultsMask = 63;
        }
        // A negative limit means joinToString never truncates, so the "..." is never added.
        return CollectionsKt.joinToString(shownParts, separator != null ? separator : ", ", "", "", -1, "...", null);
    }

    /**
     * A null listener turns the click into a no-op; otherwise the asset is wrapped fresh for every
     * click.
     */
    private static void onItemClicked(ContinueWatchingListener listener, AssetItem assetItem, View view) {
        if (listener != null) {
            ContinueWatchingContentItem contentItem = new ContinueWatchingContentItem().withData(assetItem);
            Intrinsics.checkNotNullExpressionValue(contentItem, "ContinueWatchingContentItem().withData(assetItem)");
            listener.onItemClick(contentItem);
        }
    }

    /**
     * Same as onItemClicked, but it calls onPlayClick.
     */
    private static void onPlayClicked(ContinueWatchingListener listener, AssetItem assetItem, View view) {
        if (listener != null) {
            ContinueWatchingContentItem contentItem = new ContinueWatchingContentItem().withData(assetItem);
            Intrinsics.checkNotNullExpressionValue(contentItem, "ContinueWatchingContentItem().withData(assetItem)");
            listener.onPlayClick(contentItem);
        }
    }

    /**
     * Each getter passes the field name to Intrinsics.throwUninitializedPropertyAccessException when the view was never bound, and returns null
     * if that call returns.
     */
    public ProgressBar getContinueWatchingBar() {
        ProgressBar progress = continueWatchingBar;
        if (progress == null) {
            Intrinsics.throwUninitializedPropertyAccessException("continueWatchingBar");
            return null;
        }
        return progress;
    }

    public TextView getDescSeparatorTextView() {
        TextView separator = descSeparatorTextView;
        if (separator == null) {
            Intrinsics.throwUninitializedPropertyAccessException("descSeparatorTextView");
            return null;
        }
        return separator;
    }

    public ImageView getImageView() {
        ImageView cover = imageView;
        if (cover == null) {
            Intrinsics.throwUninitializedPropertyAccessException("imageView");
            return null;
        }
        return cover;
    }

    public ImageView getIvVodType() {
        ImageView vodType = ivVodType;
        if (vodType == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ivVodType");
            return null;
        }
        return vodType;
    }

    public ImageView getPlayButton() {
        ImageView play = playButton;
        if (play == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playButton");
            return null;
        }
        return play;
    }

    public TextView getSubtitleTextView() {
        TextView subtitle = subtitleTextView;
        if (subtitle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("subtitleTextView");
            return null;
        }
        return subtitle;
    }

    public TextView getTimeTextView() {
        TextView time = timeTextView;
        if (time == null) {
            Intrinsics.throwUninitializedPropertyAccessException("timeTextView");
            return null;
        }
        return time;
    }

    public TextView getTitleTextView() {
        TextView title = titleTextView;
        if (title == null) {
            Intrinsics.throwUninitializedPropertyAccessException("titleTextView");
            return null;
        }
        return title;
    }

    /**
     * Picks the cover source. A series with a non-zero serie id loads a cover by series id with a
     * CoverLoader callback. A series whose serie id is 0 shows only imageRes and loads nothing.
     * Any other asset uses its own cover builder and a path-based fallback, with no callback.
     */
    public void bindImage(Context context, AssetItem assetItem, int imageRes) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(assetItem, "assetItem");
        String languageId = LocaleUtils.getLocale(context);
        URI uri;
        String fallbackString;
        CoverLoader listener;

        // The type check ignores case, so "Series" also counts as a series.
        if (StringsKt.equals("series", assetItem.getAssetType(), true)) {
            if (assetItem.getSerieId() != 0) {
                uri = new ImageUriBuilder()
                        .setImageId(String.valueOf(assetItem.getSerieId()))
                        .setImageType(String.valueOf(BasicCategory.getCatCoverType()))
                        .setRatio(169).setLocale(languageId)
                        .buildSized(imageWidth, imageHeight);
                // The cache key uses the asset's own id while the URI uses the series id, and
                // CoverLoader repeats exactly this pairing.
                fallbackString = ImageUriBuilder.KEYS.cacheKey(String.valueOf(BasicCategory.getCatCoverType()), assetItem.getId(), languageId);
                listener = new CoverLoader(context, this, assetItem, languageId, imageRes);
            } else {
                getImageView().setImageResource(imageRes);
                return;
            }
        } else {
            uri = assetItem.getCoverUriBuilder().setLocale(languageId).buildSized(imageWidth, imageHeight);
            fallbackString = ImageUriBuilder.KEYS.buildPath(String.valueOf(assetItem.getCoverType()), assetItem.getImageId(), languageId);
            listener = null;
        }

        ImageLoader.load(
            context,
            getImageView(),
            uri,
            fallbackString,
            imageRes,
            listener,
            null
        );
    }

    @SuppressLint("StringFormatMatches")
    public void bind(View view, AssetItem assetItem, ContinueWatchingListener listener, int imageRes) {
        Context context;
        CharSequence subtitle;
        String durationText;
        int duration;

        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(assetItem, "assetItem");
        context = view.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "view.context");

        bindImage(context, assetItem, imageRes);

        ImageBindings assetViewBinder = ImageBindings.binder;
        assetViewBinder.bindVodType(getIvVodType(), assetItem, true);
        assetViewBinder.bindPlayIcon(getPlayButton(), null, assetItem);

        duration = assetItem.getDirectMetadata().getDuration();

        ProgressBar bar = getContinueWatchingBar();
        Number seekTime = assetItem.getSeekTime();
        Intrinsics.checkNotNullExpressionValue(seekTime, "assetItem.seekTime");
        // The bar shows only when there is a positive seek time to resume from.
        ViewUtils.setVisibility(bar, seekTime.intValue() > 0, 4);
        seekTime = assetItem.getSeekTime();
        Intrinsics.checkNotNullExpressionValue(seekTime, "assetItem.seekTime");

        if (seekTime.intValue() > 0) {
            // The max is the duration passed through TimeFormatter.DEFAULT.toSeconds, while the
            // progress is the raw seek time. For example, a max of 3600 and a seek time of 900
            // fill a quarter of the bar.
            bar.setMax(TimeFormatter.DEFAULT.toSeconds(duration));
            seekTime = assetItem.getSeekTime();
            Intrinsics.checkNotNullExpressionValue(seekTime, "assetItem.seekTime");
            bar.setProgress(seekTime.intValue());
        }

        // The duration is computed before the branches so that both series and movies show it.
        durationText = TimeFormatter.formatDuration(duration, "H", "MN");

        if (assetItem.isSerie()) {
            getTitleTextView().setText(assetItem.getDirectMetadata().getSeriesName());

            Context subtitleContext = getSubtitleTextView().getContext();
            Intrinsics.checkNotNullExpressionValue(subtitleContext, "subtitleTextView.context");
            // Episode and age limit strings become Integer or null through toIntOrNull. For
            // example, "7" gives 7, and "" or "E7" gives null.
            subtitle = buildSubtitle(
                subtitleContext,
                assetItem.getSeason(),
                StringsKt.toIntOrNull(assetItem.getEpisode()),
                StringsKt.toIntOrNull(assetItem.getDirectMetadata().getAgeLimit())
            );
            // An empty subtitle clears the view's previous text.
            getSubtitleTextView().setText(subtitle);
        } else {
            getTitleTextView().setText(assetItem.getDirectMetadata().getTitle());
            getSubtitleTextView().setText("");
        }

        // Visibility follows the text now in the subtitle view. For movies and empty subtitles,
        // that text is empty.
        TextView separatorTextView = getDescSeparatorTextView();
        CharSequence subtitleText = getSubtitleTextView().getText();
        Intrinsics.checkNotNullExpressionValue(subtitleText, "subtitleTextView.text");
        ViewUtils.setVisible(separatorTextView, subtitleText.length() > 0);
        getTimeTextView().setText(durationText);

        // Both handlers are replaced on every bind, so a reused row always reports the asset it
        // shows now.
        view.setOnClickListener(clickedView -> onItemClicked(listener, assetItem, clickedView));

        getPlayButton().setOnClickListener(clickedView -> onPlayClicked(listener, assetItem, clickedView));
    }

    /**
     * Should be called before bind or bindImage, since both cover requests read these sizes.
     */
    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    /**
     * Static accessors let CoverLoader read the private size fields for its repeated request.
     */
    public static final int getImageHeight(ContinueWatchingCell cell) {
        return cell.imageHeight;
    }

    public static final int getImageWidth(ContinueWatchingCell cell) {
        return cell.imageWidth;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Forwards to the private constructor and is the only way the static companion field gets
         * built.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public int getLayoutRes() {
            return R.layout.item_continue_watching;
        }

        public int getItemId() {
            return R.id.item_continue_watching;
        }
    }
}
