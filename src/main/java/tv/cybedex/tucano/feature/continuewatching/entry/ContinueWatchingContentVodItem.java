/*
 * Represents one continue-watching entry in a FastAdapter list and fills its row from an
 * AssetItem. The item holds the asset, an optional click listener and a placeholder drawable id.
 * Its ButterKnife-bound ViewHolder writes title, subtitle, duration and progress in bindView and
 * routes clicks back to the listener. It also posts the cover load so the cover view has been
 * measured first. Series and non-series assets take separate title, subtitle and cover paths, and
 * unbindView removes the two click listeners that bindView sets.
 */
package tv.cybedex.tucano.feature.continuewatching.entry;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import od.ImageUriBuilder;

import com.mikepenz.fastadapter.FastAdapter;

import images.ImageLoadCallback;
import images.ImageLoader;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;
import tv.cybedex.tucano.common.restservice.pojo.vod.base.DirectMetadata;

import utils.LanguagePreferences;
import utils.Preferences;
import utils.TimeUtils;

import vodtype.VodTypeHelper;

import kotlin.collections.CollectionsKt;

public final class ContinueWatchingContentVodItem
    extends com.mikepenz.fastadapter.items.AbstractItem<ContinueWatchingContentVodItem, ContinueWatchingContentVodItem.ViewHolder> {

  /**
   * May be null; bindView then skips text, progress, clicks and cover, but still passes null to
   * the type-badge and play-icon helpers.
   */
  private AssetItem assetItem;
  /**
   * Optional; both click handlers check it for null before calling.
   */
  private Listener listener;

  /**
   * Shown while the cover loads, when it fails, and when a series path has fewer than two
   * segments.
   */
  private int placeholderRes = R.mipmap.placeholder_thumbnail;

  public final AssetItem getAssetItem() {
    return assetItem;
  }

  /**
   * Setters return this so that they can be chained while the item is built.
   */
  public final ContinueWatchingContentVodItem setAssetItem(AssetItem data) {
    assetItem = data;
    return this;
  }

  public final ContinueWatchingContentVodItem setListener(Listener callback) {
    listener = callback;
    return this;
  }

  public final ContinueWatchingContentVodItem setPlaceholderRes(int resId) {
    placeholderRes = resId;
    return this;
  }

  @Override
  public ViewHolder getViewHolder(View v) {
    return new ContinueWatchingContentVodItem.ViewHolder(v);
  }

  @Override
  public int getLayoutRes() {
    return R.layout.item_vod_cw_vod_content;
  }

  @Override
  public int getType() {
    // A layout id serves as the view type, so FastAdapter keeps these rows apart from other item
    // kinds.
    return R.id.item_vod_cw_vod_content;
  }

  /**
   * onItemClick fires for a tap on the whole row, onPlayClick only for the play icon.
   */
  public interface Listener {
    void onItemClick(ContinueWatchingContentVodItem item);

    void onPlayClick(ContinueWatchingContentVodItem item);
  }

  public final class ViewHolder extends FastAdapter.ViewHolder<ContinueWatchingContentVodItem> {

    @BindView(R.id.iv_cw_vod_cover)
    public ImageView coverIV;

    @BindView(R.id.tv_cw_vod_program_name)
    public TextView programName;

    @BindView(R.id.tv_cw_vod_description)
    public TextView description;

    @BindView(R.id.tv_cw_vod_program_duration)
    public TextView durationTime;

    @BindView(R.id.pb_cw_vod_progress)
    public ProgressBar progressBar;

    @BindView(R.id.iv_cw_vod_play)
    public ImageView playIV;

    @BindView(R.id.iv_cw_vod_type)
    public ImageView vodTypeIV;

    /**
     * Measured size of the cover view, recorded in the posted runnable and passed to buildSized;
     * it stays 0 until that runnable has run.
     */
    private int width;
    private int height;

    public ViewHolder(View view) {
      super(view);
      ButterKnife.bind(this, view);
    }

    @Override
    public void bindView(ContinueWatchingContentVodItem item, List<Object> payloads) {
      // Stays 0 when the asset or its metadata is missing, and the 0 then reaches the time text,
      // the subtitle and the progress max.
      int duration = 0;

      DirectMetadata directMetadata =
          (item.getAssetItem() != null) ? item.getAssetItem().getDirectMetadata()
              : null;
      if (directMetadata != null) {
        duration = directMetadata.getDuration();
      }

      String timeStr = TimeUtils.INSTANCE.formatDuration(duration, "H", "MN");
      AssetItem assetItem = item.getAssetItem();

      if (assetItem != null) {

        // Series show the series name as title; their subtitle joins season, episode, duration and
        // age.
        if (assetItem.isSerie()) {
          programName.setText(
              item.getAssetItem() != null && item.getAssetItem().getDirectMetadata() != null
                  ? item.getAssetItem().getDirectMetadata().getSeriesName()
                  : null);

          Context ctx = getDescription().getContext();

          int season = assetItem.getSeason();
          String episodeStr = assetItem.getEpisode();
          // A non-numeric episode string gives null here, and that drops the episode part from the
          // subtitle.
          Integer episode = StringsKt.toIntOrNull(episodeStr);

          String rating = directMetadata != null ? directMetadata.getAgeLimit() : null;
          // An age limit such as "12" becomes 12; text that is not a number becomes null, and
          // formatAgeRating then leaves it out.
          Integer age = rating != null ? StringsKt.toIntOrNull(rating) : null;

          CharSequence labelsStr = buildSeriesSubtitle(
              ctx,
              season,
              episode,
              duration,
              age
          );

          // The description is always set, even when the series subtitle is empty.
          getDescription().setText(labelsStr);
        } else {
          // Non-series assets use the plain title, with a subtitle of duration and age only.
          programName.setText(item.getAssetItem() != null &&
              item.getAssetItem().getDirectMetadata() != null
              ? item.getAssetItem().getDirectMetadata().getTitle()
              : null);

          String rating = directMetadata != null ? directMetadata.getAgeLimit() : null;
          Integer age = rating != null ? StringsKt.toIntOrNull(rating) : null;

          CharSequence labelsStr = buildMovieSubtitle(
              duration,
              age
          );
          getDescription().setText(labelsStr);
        }

        // Update seeking state
        getProgressBar().setMax(
            TimeUtils.INSTANCE.toProgressMax(duration)
        );

        assetItem.getSeekTime();
        Integer seekTime = assetItem.getSeekTime();
        // Only a seek time of exactly 0 hides the progress bar.
        boolean noSeekTime = (seekTime != null) && (seekTime.intValue() == 0);
        getProgressBar().setProgress(assetItem.getSeekTime().intValue());
        getDurationTime().setText(timeStr);

        int visibility = noSeekTime ? View.GONE : View.VISIBLE;
        getProgressBar().setVisibility(visibility);

        // Both handlers read item.listener at click time, so a listener set after binding is still
        // used.
        getPlayIV().setOnClickListener(v1 -> {
          Listener listener = item.listener;
          if (listener != null) {
            listener.onPlayClick(item);
          }
        });

        itemView.setOnClickListener(v2 -> {
          Listener listener = item.listener;
          if (listener != null) {
            listener.onItemClick(item);
          }
        });

        assetItem.getCoverUriBuilder();

        // Posting waits until layout, so the measured size is known; reading it directly at bind
        // time can give 0.
        getCoverIV().post(() -> {
          width = getCoverIV().getMeasuredWidth();
          height = getCoverIV().getMeasuredHeight();
          bindCover(item);
        });
      }

      // Vod type badge and play icon
      VodTypeHelper.Companion.showVodType(getVodTypeIV(), item.getAssetItem(), true);
      VodTypeHelper.Companion.showPlayIcon(getPlayIV(), null, item.getAssetItem());
    }

    /**
     * Picks the cover URI, cache key and error handling by asset kind and hands them to a single
     * ImageLoader.load call at the end.
     */
    private void bindCover(ContinueWatchingContentVodItem item) {
      // The language id is used both as the URI locale and as the last part of the key path.
      String miniCoverLang = LanguagePreferences.getLanguageId(itemView.getContext());

      AssetItem assetItem = item.getAssetItem();

      if (assetItem != null) {
        boolean isSerie = assetItem.isSerie();


        String coverUrl;
        int defRes = getPlaceholderResOf(item);

        Context context;
        ImageView coverView;
        URI coverUri;
        ImageLoadCallback onResLoad;

        // Series covers use the first path entry split on "/". For example, "x/y/z" gives [x, y,
        // z], and the second-to-last segment "y" goes into the key.
        if (isSerie) {
          List<String> paths = assetItem.getPath();
          String firstPath = paths.get(0);
          List<String> step = StringsKt.split(firstPath, new String[]{"/"}, false, 0);
          // With fewer than two segments there is no key segment, so the placeholder is shown and
          // nothing is loaded.
          if (step.size() < 2) {
            getCoverIV().setImageResource(
                getPlaceholderResOf(item)
            );
            return;
          }

          context = itemView.getContext();
          coverView = getCoverIV();
          // The series image id comes from getSerieId with the catalog id stored in preferences,
          // narrowed to int.
          coverUri = assetItem.getCoverUriBuilder()
              .setImageId(
                  String.valueOf(
                      assetItem.getSerieId(
                          (int) Preferences.getInstance(itemView.getContext())
                              .getLong("catalog_id")
                      )
                  )
              )
              .setLocale(miniCoverLang)
              .buildSized(width, height);

          coverUrl = ImageUriBuilder.KEYS
              .buildPath(BasicCategory.getCatCoverType() + "",
                  step.get(step.size() - 2),
                  miniCoverLang);
          defRes = getPlaceholderResOf(item);
          // On failure, a second load runs with a fresh builder that sets the image type, width
          // 640, height 360 and ratio 169 explicitly. It keeps the same key and locale, passes no
          // callback and still sizes to the measured cover.
          onResLoad = new ImageLoadCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
              ViewHolder.this.getCoverIV();
              URI uri = new ImageUriBuilder()
                  .setImageId(String.valueOf(assetItem.getSerieId((int) Preferences.getInstance(ViewHolder.this.
                      itemView.getContext()).getLong("catalog_id")))
                  ).setImageType(BasicCategory.getCatCoverType() + "")
                  .setWidth(640)
                  .setHeight(360)
                  .setRatio(169)
                  .setLocale(miniCoverLang)
                  .buildSized(width, height);
              ImageLoader.load(ViewHolder.this.itemView.getContext(), ViewHolder.this.getCoverIV(),
                  uri, ImageUriBuilder.KEYS.buildPath(BasicCategory.getCatCoverType() + "",
                      step.get(step.size() - 2), miniCoverLang),
                  getPlaceholderResOf(item), null, null
              );
            }
          };

        } else {
          context = itemView.getContext();
          coverView = getCoverIV();
          coverUri = assetItem.getCoverUriBuilder()
              .setLocale(miniCoverLang)
              .buildSized(width, height);
          // Non-series keys use cover type, image id and language, and no error callback is given,
          // so a failed load is not retried.
          coverUrl = ImageUriBuilder.KEYS.buildPath(String.valueOf(assetItem.getCoverType()),
              assetItem.getImageId(), miniCoverLang);
          onResLoad = null;
        }

        ImageLoader.load(context, coverView, coverUri, coverUrl,
            defRes, onResLoad, null);
      }
    }

    /**
     * Null, 0 or a negative value gives ""; 12 gives "12+".
     */
    private String formatAgeRating(Integer age) {
      int raw = age != null ? age : 0;
      return (raw > 0)
          ? age + "+" : "";
    }

    /**
     * A duration of 0 or less gives "", so a missing duration leaves no time label.
     */
    private String formatDuration(int duration) {
      return duration > 0
          ? TimeUtils.INSTANCE.formatDuration(duration, "H", "MN")
          : "";
    }

    /**
     * The season label appears only when season > 0, and the episode is appended to it only when
     * episode > 0. Season 2, episode 3, a positive duration and age 12 therefore give "<season>
     * <episode> | <time> | 12+".
     */
    private String buildSeriesSubtitle(
        Context context,
        int season,
        Integer episode,
        int durationSeconds,
        Integer ageRating
    ) {
      String seLabel = "";
      if (season > 0) {
        StringBuilder labelBuilder =
            new StringBuilder(String.format(context.getString(R.string.season_num), season));

        boolean hasEp = (episode != null ? episode : 0) > 0;
        if (hasEp) {
          String epLabel =
              String.format(context.getString(R.string.episode_num), episode);
          labelBuilder
              .append(" ")
              .append(epLabel);
        }
        seLabel = labelBuilder.toString();
      }
      String timeLabel = formatDuration(durationSeconds);
      String ratingLabel = formatAgeRating(ageRating);

      ArrayList<String> labels = new ArrayList<>();
      labels.add(seLabel);
      labels.add(timeLabel);
      labels.add(ratingLabel);
      ArrayList<String> validLabels = new ArrayList<>();
      for (String label : labels) {
        // Empty labels are left out
        if (label.length() > 0) {
          validLabels.add(label);
        }
      }

      // Two or more labels are joined with " | ". Zero or one label goes through the ", " join,
      // which adds no separator and yields "" or the single label. A limit of -1 means nothing is
      // truncated.
      if (validLabels.size() > 1) {
        return CollectionsKt.joinToString(
            validLabels,
            " | ",
            "",
            "",
            -1,
            "...",
            null
        );
      } else {
        return CollectionsKt.joinToString(
            validLabels,
            ", ", "", "",
            -1, "...", null);
      }
    }

    /**
     * Uses the same filtering and joining as buildSeriesSubtitle, without the season label.
     * Duration 0 with age 16 gives "16+"; both missing give "".
     */
    private String buildMovieSubtitle(
        int durationSeconds,
        Integer ageRating
    ) {
      String timeLabel = formatDuration(durationSeconds);
      String ratingLabel = formatAgeRating(ageRating);

      ArrayList<String> labels = new ArrayList<>();
      labels.add(timeLabel);
      labels.add(ratingLabel);
      ArrayList<String> validLabels = new ArrayList<>();
      for (String label : labels) {
        // Empty labels are left out
        if (label.length() > 0) {
          validLabels.add(label);
        }
      }

      if (validLabels.size() > 1) {
        return CollectionsKt.joinToString(
            validLabels,
            " | ",
            "",
            "",
            -1,
            "...",
            null
        );
      } else {
        return CollectionsKt.joinToString(
            validLabels,
            ", ", "", "",
            -1, "...", null);
      }
    }

    /**
     * Only the click listeners are cleared, so a recycled row cannot call back for its old item;
     * text and image remain until the next bind.
     */
    @Override
    public void unbindView(ContinueWatchingContentVodItem item) {
      itemView.setOnClickListener(null);
      getPlayIV().setOnClickListener(null);
    }

    public final ImageView getCoverIV() {
      return coverIV;
    }

    public final TextView getDescription() {
      return description;
    }

    public final TextView getDurationTime() {
      return durationTime;
    }

    public final ImageView getPlayIV() {
      return playIV;
    }

    public final TextView getProgramName() {
      return programName;
    }

    public final ProgressBar getProgressBar() {
      return progressBar;
    }

    public final ImageView getVodTypeIV() {
      return vodTypeIV;
    }
  }

  /**
   * The static accessors read the item's private fields directly; bindCover uses
   * getPlaceholderResOf for every placeholder it shows.
   */
  public static final AssetItem getAssetItemOf(ContinueWatchingContentVodItem item) {
    return item.assetItem;
  }

  public static final ContinueWatchingContentVodItem.Listener getListenerOf(ContinueWatchingContentVodItem item) {
    return item.listener;
  }

  public static final int getPlaceholderResOf(ContinueWatchingContentVodItem item) {
    return item.placeholderRes;
  }
}
