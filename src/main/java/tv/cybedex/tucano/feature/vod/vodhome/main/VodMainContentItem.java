/*
 * Represents one VOD entry in a FastAdapter list. Callers set it up through chained setters with
 * the content, image size, placeholder and click listener. The adapter then inflates
 * item_home_main_content and binds it through the nested ViewHolder. Binding loads the cover image
 * under a cache key built from cover type, content id and device locale, sets a type badge for
 * assets and categories, and sends whole-row and button clicks to the listener. Unbinding removes
 * both click listeners so a recycled view keeps no link to its previous item.
 */
package tv.cybedex.tucano.feature.vod.vodhome.main;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import com.mikepenz.fastadapter.FastAdapter;

import gd.VodItem;

import java.util.List;

import com.mikepenz.fastadapter.items.AbstractItem;

import sd.LocaleUtils;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;

import images.ImageLoader;

import od.ImageUriBuilder;

import ji.ImageBindings;

public class VodMainContentItem extends AbstractItem<VodMainContentItem, VodMainContentItem.ViewHolder> {

    private VodItem content;

    private int imageSize;
    private int placeholderRes;

    private ItemClickListener listener;

    public int getImageSize() {
        return imageSize;
    }

    public VodItem getContent() {
        return content;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    public VodMainContentItem setListener(ItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Content must be set before the item is bound, because bindView reads its cover builder,
     * cover type and id without a null check.
     */
    public VodMainContentItem setContent(VodItem content, int imageSize) {
        this.content = content;
        this.imageSize = imageSize;
        return this;
    }

    public VodMainContentItem setPlaceholderRes(int placeholderRes) {
        this.placeholderRes = placeholderRes;
        return this;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_home_main_content;
    }

    @Override
    public int getType() {
        // The view id also serves as the adapter's view type, so every VodMainContentItem shares
        // one pool of recycled holders.
        return R.id.item_main_content;
    }

    //The viewHolder used for this item.
    protected static class ViewHolder extends FastAdapter.ViewHolder<VodMainContentItem> {
        @BindView(R.id.video_image) protected AppCompatImageView videoImage;
        @BindView(R.id.video_button) protected View button;
        @BindView(R.id.imageview_vod_type) protected ImageView ivVodType;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
        @Override public void bindView(final VodMainContentItem item, List<Object> payloads) {
            final String locale = LocaleUtils.getLocale(itemView.getContext());
            // The locale goes into both the image URI and the cache key, so a different locale
            // requests and caches its own image instead of reusing the previous one.
            ImageLoader.load(itemView.getContext(), videoImage, item.content.getCoverUriBuilder()
                    .setLocale(locale)
                    .build(), ImageUriBuilder.KEYS.cacheKey(item.content.getCoverType() + "", item.content.getId(), locale), item.placeholderRes, null, null);

            // Only assets and categories get a type badge. Any other content has the badge
            // cleared.
            if (item.content instanceof AssetItem) {
                ImageBindings bindings = ImageBindings.DEFAULT;
                bindings.bindAssetType(ivVodType, (AssetItem) item.content, false);
            } else if (item.content instanceof BasicCategory) {
                ImageBindings bindings = ImageBindings.DEFAULT;
                bindings.bindCategoryType(ivVodType, (BasicCategory) item.content, false);
            } else {
                ivVodType.setImageDrawable(null);
            }

            // Both lambdas read item.listener when the click happens, so setListener must be
            // called before the row or its button can be tapped.
            itemView.setOnClickListener(v -> item.listener.onItemClicked(item));
            button.setOnClickListener(v -> item.listener.onButtonClicked(item));
        }

        /**
         * Clearing the two listeners undoes what bindView set, so a recycled holder does not
         * forward clicks to an item it no longer shows.
         */
        @Override public void unbindView(VodMainContentItem item) {
            itemView.setOnClickListener(null);
            button.setOnClickListener(null);
        }
    }

    public interface ItemClickListener {
        void onItemClicked(VodMainContentItem item);
        void onButtonClicked(VodMainContentItem item);
    }
}
