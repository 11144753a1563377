/*
 * Represents one VOD entry in a secondary home row of a FastAdapter list. Callers set the content,
 * image size and a VodSecondaryListener through chained setters. The adapter then inflates a
 * poster or cover layout chosen from the app config's display mode and binds it through the nested
 * ViewHolder. Binding reads the same display mode again to pick poster or cover artwork. It then
 * sets the optional title, a type label loaded as a remote fly image, a lock badge for assets and
 * a continue-watching progress bar. Row and lock clicks are passed to the listener.
 */
package tv.cybedex.tucano.feature.vod.vodhome.secondary;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import config.AssetItemListener;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import com.mikepenz.fastadapter.FastAdapter;

import gd.VodItem;
import gd.VodSecondaryListener;

import java.util.List;

import com.mikepenz.fastadapter.items.AbstractItem;

import sd.LocaleUtils;
import sd.TimeFormatter;
import sd.ViewUtils;

import tv.cybedex.tucano.TucanoApplication;
import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;

import ji.ImageBindings;

import images.ImageLoader;

import od.ImageUriBuilder;

public class VodSecondaryContentItem extends AbstractItem<VodSecondaryContentItem, VodSecondaryContentItem.ViewHolder> {

    /**
     * Receives both row clicks and lock-icon clicks from the bound views.
     */
    private VodSecondaryListener listener;

    private int imageSize;
    private VodItem content;

    public VodItem getContent() {
        return content;
    }

    @Override public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    public VodSecondaryContentItem setListener(VodSecondaryListener listener) {
        this.listener = listener;
        return this;
    }

    public VodSecondaryContentItem setContent(
            BasicCategory category,
            VodItem content) {
        this.content = content;
        return this;
    }

    public VodSecondaryContentItem setImageSize(int imageSize) {
        this.imageSize = imageSize;
        return this;
    }

    @Override public int getLayoutRes() {
        // The layout depends on the global display mode, and bindView reads the same setting to
        // choose artwork, so image and layout match as long as the mode does not change between
        // the two calls.
        AssetItemListener mode = AssetItemListener.fromValue(TucanoApplication.getAppComponent().getConfig().getOptions().getDisplayMode());
        return mode == AssetItemListener.POSTER ? R.layout.item_home_secondary_content : R.layout.item_home_secondary_content_cover;
    }

    @Override public int getType() {
        // A single view type covers both the poster and cover layout variants.
        return R.id.item_home_secondary_content;
    }

    //The viewHolder used for this item.
    protected static class ViewHolder extends FastAdapter.ViewHolder<VodSecondaryContentItem> {
        @BindView(R.id.video_image) protected AppCompatImageView videoImage;
        @BindView(R.id.imageview_home_content_lock) protected ImageView contentLock;
        @BindView(R.id.video_image_subtitle) protected AppCompatTextView subTitleTextView;
        @BindView(R.id.progressbar_home_item_secondary) protected ProgressBar continueWatchingBar;
        @BindView(R.id.video_image_title) protected AppCompatTextView title;
        @BindView(R.id.title_container_shadow) protected View titleContainerShadow;
        @BindView(R.id.title_container) protected View titleContainer;
        @BindView(R.id.iv_vod_type) protected ImageView ivVodType;

        /**
         * @param view the view of this item that will be used to manage all views to bind.
         */
        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override public void bindView(final VodSecondaryContentItem item, List<Object> payloads) {
            final String locale = LocaleUtils.getLocale(itemView.getContext());
            // Setup cover image
            ViewUtils.hide(subTitleTextView);
            // Re-reading the mode here keeps the image request consistent with the layout chosen
            // in getLayoutRes.
            AssetItemListener mode = AssetItemListener.fromValue(TucanoApplication.getAppComponent().getConfig().getOptions().getDisplayMode());
            // Content must already be set, because it is read below without a null check.
            VodItem content = item.content;
            Context context = itemView.getContext();
            ImageUriBuilder builder = (mode == AssetItemListener.POSTER ? content.getPosterUriBuilder() : content.getCoverUriBuilder())
                    .setLocale(locale);
            // The fifth argument is imageSize, where the main item passes a placeholder resource.
            // The cache key follows the URI choice, using poster type or cover type, so the two
            // kinds of artwork are cached separately.
            ImageLoader.load(context, videoImage, builder.build(),
                    ImageUriBuilder.KEYS.cacheKey((mode == AssetItemListener.POSTER ? item.content.getPosterType() : item.content.getCoverType()) + "", item.content.getId(), locale), item.imageSize, null, null);

            // secondary title
            bindTitle(item);

            bindVodTypeLabel(item);

            // Only AssetItem content can carry a lock. Any other VodItem fails the cast, and the
            // lock icon is hidden instead.
            try {
                ImageBindings.DEFAULT.bindLock(contentLock, null, ((AssetItem) item.getContent()));
            } catch (ClassCastException cce) {
                ViewUtils.hide(contentLock);
            }
            // Set continue watching progress
            if (item.content.getSeekTime() != null && item.content.getSeekTime() > 0) {
                continueWatchingBar.setMax(TimeFormatter.DEFAULT.toSeconds(item.content.getDuration()));
                continueWatchingBar.setProgress(item.content.getSeekTime());
                ViewUtils.show(continueWatchingBar);
            } else {
                ViewUtils.hide(continueWatchingBar);
            }
            itemView.setOnClickListener(v -> item.listener.onItemClicked(item));
            // The lock listener is set on every bind, even when the lock is hidden. unbindView
            // clears only the row listener, so the lock keeps this item's callback until the next
            // bind replaces it.
            contentLock.setOnClickListener(v -> item.listener.onLockClicked(item));
        }

        private void bindVodTypeLabel(
                final VodSecondaryContentItem item) {
            // isSvod starts as true, so content that is not a category always passes this check. A
            // category passes only if its catalog appears in the svod_catalog_array resource.
            int[] svodCatalogs = ivVodType.getResources().getIntArray(R.array.svod_catalog_array);
            boolean isSvod = true;
            if (item.content instanceof BasicCategory) {
                BasicCategory currentCategory = (BasicCategory) item.content;
                isSvod = ImageBindings.DEFAULT.containsCatalog(svodCatalogs, currentCategory.getCatalog());
            }

            final String locale = LocaleUtils.getLocale(itemView.getContext());
            ImageBindings.DEFAULT.applyVodType(item.content.getVodType(), true);
            // The label shows only when the feature flag is on, the SVOD check passes and the
            // content has at least one ad fly. In every other case ivVodType is hidden.
            if (TucanoApplication.getAppComponent().getConfig().getFeatures().getShowVodModLabel() && isSvod) {
                if (item.content.getAdFlies().size() > 0) {
                    // The image key is "fly_" plus the first fly entry, in the global group at
                    // size 21. It is cached per content id and locale under the "fly" type.
                    ImageLoader.loadFly(ivVodType.getContext(), ivVodType, new ImageUriBuilder()
                            .setKey("fly_" + item.content.getAdFlies().get(0))
                            .setGroup("global")
                            .setSize(21)
                            .build(), ImageUriBuilder.KEYS.cacheKey("fly", item.content.getId(), locale), 0, null, null);
                    ViewUtils.show(ivVodType);
                } else {
                    ViewUtils.hide(ivVodType);
                }
            } else {
                ViewUtils.hide(ivVodType);
            }
        }

        public void bindTitle(VodSecondaryContentItem item) {
            boolean showTitle = false;
            // A missing config or features block counts as titles turned off, so both title
            // containers are hidden.
            if (TucanoApplication.getAppComponent().getConfig() != null && TucanoApplication.getAppComponent().getConfig().getFeatures() != null) {
                showTitle = TucanoApplication.getAppComponent().getConfig().getFeatures().getShowContentTitle();
            }
            ViewUtils.setVisible(titleContainerShadow, showTitle);
            ViewUtils.setVisible(titleContainer, showTitle);
            // The containers are already hidden on this path, so the title text is left as it was.
            if (!showTitle) {
                return;
            }
            title.setText(item.getContent().getTitle());
            ViewUtils.show(title);
        }

        @Override public void unbindView(VodSecondaryContentItem item) {
            itemView.setOnClickListener(null);
        }
    }
}
