/*
 * Describes one secondary catch-up tile in a FastAdapter list, wrapping a VodItem set through
 * setCategory. FastAdapter inflates the secondary-content layout and binds it through the nested
 * ViewHolder. The holder loads the cover with the current auth token, shows the title, sends taps
 * to the listener and sets up a lock indicator. The placeholder image defaults to the thumbnail
 * placeholder and can be replaced with setPlaceholderResId before binding.
 */
package tv.cybedex.tucano.feature.catchup.view;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import com.mikepenz.fastadapter.FastAdapter;

import gd.VodItem;

import java.util.List;

import com.mikepenz.fastadapter.items.AbstractItem;

import od.ImageUriBuilder;

import util.SessionManager;
import sd.ViewUtils;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;

import images.ImageLoader;

import ji.ImageBindings;

public class CatchupSecondaryContentItem extends AbstractItem<CatchupSecondaryContentItem, CatchupSecondaryContentItem.ViewHolder> {
    private ClickListener clickListener;
    private VodItem category;
    /**
     * This field is read on every bind, so a change appears only when the tile is bound again.
     */
    private int placeholderResId = R.mipmap.placeholder_thumbnail;

    public VodItem getCategory() {
        return category;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    public CatchupSecondaryContentItem setClickListener(CatchupSecondaryContentItem.ClickListener callback) {
        this.clickListener = callback;
        return this;
    }

    /**
     * Only the VodItem is stored; the BasicCategory argument is not kept.
     */
    public CatchupSecondaryContentItem setCategory(BasicCategory mc, VodItem c) {
        this.category = c;
        return this;
    }

    public CatchupSecondaryContentItem setPlaceholderResId(int placeholderResId) {
        this.placeholderResId = placeholderResId;
        return this;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_catch_up_home_secondary_content;
    }

    @Override
    public int getType() {
        return R.id.item_home_secondary_content;
    }

    protected static class ViewHolder extends FastAdapter.ViewHolder<CatchupSecondaryContentItem> {
        @BindView(R.id.item_catch_up_video_image)
        AppCompatImageView videoImage;
        @BindView(R.id.item_catch_up_title_textview)
        AppCompatTextView titleTextView;
        @BindView(R.id.item_catch_up_content_lock)
        ImageView contentLock;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        private static void onItemClick(final CatchupSecondaryContentItem item, View v) {
            item.clickListener.onClick(item);
        }

        @Override
        public void bindView(final CatchupSecondaryContentItem item, final List<Object> payloads) {
            final String session = SessionManager.getInstance(itemView.getContext()).getAuthToken();

            // The cover cache key is derived from the item type, its cache picture id and the
            // session token.
            ImageLoader.load(itemView.getContext(), videoImage, item.category.getCoverUriBuilder().setToken(session).build(),
                    ImageUriBuilder.KEYS.cacheKey(item.category.getType()+"",item.category.getCachePictureId(),session),
                    item.placeholderResId, null, null);

            titleTextView.setText(item.category.getTitle());
            itemView.setOnClickListener(v -> onItemClick(item, v));

            // bindLock needs an AssetItem. When the VodItem is not one, the cast throws
            // ClassCastException and the lock icon is hidden instead.
            try {
                ImageBindings.DEFAULT.bindLock(contentLock, null, (AssetItem) item.getCategory());
            } catch (ClassCastException e) {
                ViewUtils.hide(contentLock);
            }
        }

        @Override
        public void unbindView(CatchupSecondaryContentItem item) {
            // Clearing the listener stops a recycled view from calling back with the item it
            // showed before.
            itemView.setOnClickListener(null);
        }
    }

    /**
     * Receives the tapped item, from which getCategory() returns the wrapped VodItem.
     */
    public interface ClickListener {
        void onClick(CatchupSecondaryContentItem topContentItem);
    }
}
