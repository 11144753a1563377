/*
 * A FastAdapter item for a continue-watching tile whose view type and layout come from
 * ContinueWatchingCell's companion, so the row adapter treats it like any other use of that cell.
 * The chained withData and withListener calls set the asset and listener before the item is added.
 * The view holder keeps one cell bound by ButterKnife to the inflated view, and on each bind it
 * passes that cell the item's current asset and listener.
 */
package tv.cybedex.tucano.feature.vod.vodhome.secondary;

import android.view.View;

import butterknife.ButterKnife;

import com.calvaren.R;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.feature.common.ContinueWatchingCell;
import tv.cybedex.tucano.feature.common.ContinueWatchingListener;

/**
 * A tile of a continue-watching row: an asset the user started, shown by ContinueWatchingCell,
 * and who hears a tap on it or on its play button.
 */
public class ContinueWatchingContentItem extends AbstractItem<ContinueWatchingContentItem, ContinueWatchingContentItem.ViewHolder> {
    private AssetItem data;
    private ContinueWatchingListener listener;

    public ContinueWatchingContentItem withData(AssetItem data) {
        this.data = data;
        return this;
    }

    public ContinueWatchingContentItem withListener(ContinueWatchingListener listener) {
        this.listener = listener;
        return this;
    }

    public AssetItem getData() {
        return data;
    }

    @Override
    public int getType() {
        // FastAdapter recycles holders by this type, so it must not clash with another item type
        // in the same adapter.
        return ContinueWatchingCell.companion.getItemId();
    }

    @Override
    public int getLayoutRes() {
        return ContinueWatchingCell.companion.getLayoutRes();
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    protected static class ViewHolder extends FastAdapter.ViewHolder<ContinueWatchingContentItem> {
        private final ContinueWatchingCell cell = new ContinueWatchingCell();

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(cell, view);
        }

        @Override
        public void bindView(ContinueWatchingContentItem item, List<Object> payloads) {
            // The size comes from the tile's layout params as the layout set them. This may be a
            // size constant rather than a pixel value.
            cell.setImageSize(itemView.getLayoutParams().width, itemView.getLayoutParams().height);
            cell.bind(itemView, item.data, item.listener, R.mipmap.placeholder_thumbnail);
        }

        @Override
        public void unbindView(ContinueWatchingContentItem item) {
            // Clears any click listener on the tile, so a recycled view no longer reaches the old
            // item's listener.
            itemView.setOnClickListener(null);
        }
    }
}
