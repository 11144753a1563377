/*
 * Binds one search result into a fixed-width horizontal card. The constructor binds the views,
 * sets the card width and sets the starting visibility. bindView then loads the cover, progress,
 * title and description, and sends clicks to the item's own listener. Only when the item has a
 * channel does it go on to load the channel logo and update the lock and play icons. The protected
 * helpers can be overridden to change how the cover request, its key, the description and the
 * progress are produced. unbindView clears the click listener so a recycled card cannot call back
 * into an old item.
 */
package tv.cybedex.tucano.feature.search.viewHolder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.FastAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import contentaccess.ContentAccessHelper;

import image.ImageUrls;

import imageloader.ImageLoader;

import java.net.URI;
import java.util.List;

import log.Logger;

import tv.cybedex.tucano.common.model.ChannelItem;
import tv.cybedex.tucano.feature.search.SearchItem;

import util.DurationHelper;
import util.LocaleHelper;
import util.ViewVisibilityHelper;

public class HorizontalViewHolder extends FastAdapter.ViewHolder<SearchItem> {

  /**
   * Filled by ButterKnife.bind in the constructor through the generated binding class; none of
   * these views is used before that call.
   */
  @BindView(R.id.tv_cw_vod_program_name)
  protected TextView title;
  @BindView(R.id.tv_cw_vod_description)
  protected  TextView description;
  @BindView(R.id.pb_cw_vod_progress)
  protected ProgressBar progressBar;
  @BindView(R.id.iv_cw_vod_cover)
  protected ImageView cover;

  @BindView(R.id.iv_cw_vod_channel_logo)
  protected ImageView logo;

  @BindView(R.id.iv_cw_vod_play)
  protected ImageView ivPlay;

  @BindView(R.id.iv_cw_vod_content_lock) protected ImageView ivContentLock;

  /**
   * width is the card's layout width in pixels. itemView must already carry
   * RecyclerView.LayoutParams, or the cast below throws ClassCastException.
   */
  public HorizontalViewHolder(View itemView, int width) {
    super(itemView);
    ButterKnife.bind(this, itemView);

    ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
    layoutParams.width = width;
    itemView.setLayoutParams(layoutParams);
    // The duration label and play icon start hidden and the logo starts shown; bindView then sets
    // the logo, play and lock state for each item.
    ViewVisibilityHelper.hide(itemView.findViewById(R.id.tv_cw_vod_program_duration));
    ViewVisibilityHelper.hide(itemView.findViewById(R.id.iv_cw_vod_play));
    ViewVisibilityHelper.show(logo);
  }

  @Override
  public void bindView(SearchItem item, List<Object> payloads) {
    // The language is fetched once and goes into both the cover key and the logo URL and key.
    String language = LocaleHelper.getLanguage(itemView.getContext());

    // The cover request is built twice from the same content: buildImageRequest/buildUri give the
    // URI and getImageKey gives the key, so the two must agree if either is overridden.
    ImageLoader.load(
        itemView.getContext(),
        cover,
        buildUri(buildImageRequest(item)),
            ImageUrls.Companion.contentKey(getImageKey(item),item.getContent().getImageId(), language),
        item.getPlaceholder(),
        null,
        null);

    bindProgress(item);
    title.setText(item.getContent().getTitle());
    bindDescription(item);

    // A new listener is set on each bind so that it captures the current item.
    itemView.setOnClickListener(view ->{
      item.getOnItemClickListener().onItemClick(item);
    });

    // Items with channel id -1 hide the logo, lock and play icons and return before updating them.
    if (item.getChannelId() == -1) {
      ViewVisibilityHelper.hide(logo);
      ViewVisibilityHelper.hide(ivPlay);
      if (ivContentLock != null) {
        ViewVisibilityHelper.hide(ivContentLock);
      }
      return;
    }
    ViewVisibilityHelper.show(logo);

    // The logo is requested as a square whose side is the dp_48 dimension in pixels, truncated to
    // int; if it resolves to 96.0, width and height are both 96.
    int logoSize = (int) itemView.getContext().getResources().getDimension(R.dimen.dp_48);
    URI uri =
        new ImageUrls()
            .channelId(String.valueOf(item.getChannelId()))
            .type("100")
            .width(logoSize)
            .height(logoSize)
            .language(language)
            .build();
    Logger.debug(uri.toString());
    // The key repeats the type "100", the channel id and the language used in the URI, so key and
    // request stay in step; 0 takes the placeholder slot.
    ImageLoader.load(
        itemView.getContext(),
        logo,
        uri,
            ImageUrls.Companion.channelKey("100",item.getChannelId(),language),
        0,
        null,
            null);
    // Only the first channel whose id equals the item's channel id drives the lock icon. With no
    // match or no channel list, the lock icon is not touched on this bind.
    if (ivContentLock != null && item.getChannels() != null) {
      for (ChannelItem channelItem : item.getChannels()) {
        if (channelItem.getIdChannel() == item.getChannelId()) {
          ContentAccessHelper.INSTANCE.updateLockIcon(ivContentLock, channelItem, null);
          break;
        }
      }
    }
    // The play icon is updated from the content alone, with null passed in place of a channel.
    ContentAccessHelper.INSTANCE.updatePlayIcon(ivPlay, null, item.getContent());
  }

  protected ImageUrls buildImageRequest(SearchItem item) {
    return item.getImageUrls(item.getContent());
  }

  /**
   * Builds a second request only to read its key; it must match buildImageRequest's request for
   * the key to describe the loaded URI.
   */
  protected String getImageKey(SearchItem item) {
    return item.getImageUrls(item.getContent()).getKey();
  }

  protected URI buildUri(ImageUrls request) {
    return request.build();
  }

  protected void bindDescription(SearchItem item) {
    description.setText(item.getContent().getDescription());
  }

  /**
   * The bar shows only when content exists and its seek time is above zero. The max is the parsed
   * duration string and the progress is the seek time, so both must use one unit: seek 600 against
   * a parsed 3600 fills one sixth.
   */
  protected void bindProgress(SearchItem item) {
    if (item.getContent() != null && item.getContent().getSeekTime().intValue() > 0) {
      progressBar.setMax(DurationHelper.INSTANCE.parse(item.getContent().getDirectMetadata().getDuration()));
      progressBar.setProgress(item.getContent().getSeekTime().intValue());
      ViewVisibilityHelper.show(progressBar);
    } else {
      ViewVisibilityHelper.hide(progressBar);
    }
  }

  /**
   * Only the click listener is cleared; images and text stay until the next bind overwrites them.
   */
  @Override
  public void unbindView(SearchItem item) {
    itemView.setOnClickListener(null);
  }

}
