/*
 * A FastAdapter row for a catch-up programme. The item holds the asset and an optional listener.
 * FastAdapter builds a ViewHolder from the layout, and bindView loads the cover and wires the tap
 * each time the row is bound. unbindView removes the tap handler again.
 */
package tv.cybedex.tucano.feature.continuewatching.entry;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;

import images.ImageLoader;

import java.util.List;

import od.ImageUriBuilder;

import tv.cybedex.tucano.common.model.AssetItem;

import utils.LanguagePreferences;

/**
 * List entry for one catch-up programme the user started: its cover, which opens it. The setters
 * return this so calls can be chained. The listener is optional.
 */
public final class ContinueWatchingContentCatchupItem
    extends AbstractItem<ContinueWatchingContentCatchupItem, ContinueWatchingContentCatchupItem.ViewHolder> {

  private AssetItem assetItem;
  private Listener listener;

  public final AssetItem getAssetItem() {
    return assetItem;
  }

  public final ContinueWatchingContentCatchupItem setAssetItem(AssetItem data) {
    assetItem = data;
    return this;
  }

  public final ContinueWatchingContentCatchupItem setListener(Listener callback) {
    listener = callback;
    return this;
  }

  @Override
  public ViewHolder getViewHolder(View v) {
    return new ViewHolder(v);
  }

  @Override
  public int getLayoutRes() {
    return R.layout.item_vod_cw_catchup_content;
  }

  /**
   * An id resource serves as the view type, which lets FastAdapter tell these rows apart from
   * other item kinds in the same list and recycle views only among them.
   */
  @Override
  public int getType() {
    return R.id.item_vod_cw_catchup_content;
  }

  public interface Listener {
    void onItemClick(ContinueWatchingContentCatchupItem item);
  }

  public static final class ViewHolder extends FastAdapter.ViewHolder<ContinueWatchingContentCatchupItem> {

    @BindView(R.id.iv_cw_vod_cover)
    public ImageView coverIV;

    /**
     * ButterKnife looks up coverIV in the row view once per holder, so later binds reuse that
     * reference.
     */
    protected ViewHolder(View view) {
      super(view);
      ButterKnife.bind(this, view);
    }

    @Override
    public void bindView(ContinueWatchingContentCatchupItem item, List<Object> payloads) {
      // The language is read at every bind, so a rebind after a language change asks for the cover
      // in the new language. The same language goes into both the cover URI and the path built
      // from the cover type and image id.
      String language = LanguagePreferences.getLanguageId(itemView.getContext());
      // setAssetItem must have been called before the row binds, because the asset is read here
      // without a null check.
      AssetItem assetItem = item.getAssetItem();
      ImageLoader.load(itemView.getContext(), coverIV, assetItem.getCoverUriBuilder().setLocale(language).build(),
          ImageUriBuilder.KEYS.buildPath(String.valueOf(assetItem.getCoverType()), assetItem.getImageId(), language),
          R.mipmap.placeholder_thumbnail, null, null);
      // The listener is read from the item at tap time, so setListener after binding still takes
      // effect; without a listener, taps do nothing.
      itemView.setOnClickListener(v -> {
        if (item.listener != null) {
          item.listener.onItemClick(item);
        }
      });
    }

    @Override
    public void unbindView(ContinueWatchingContentCatchupItem item) {
      // Clearing the handler on unbind keeps a recycled view from reporting taps for an item it no
      // longer shows.
      itemView.setOnClickListener(null);
    }
  }
}
