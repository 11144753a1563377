/*
 * Fills a grid of video-on-demand cells, each either a movie asset or a category, with poster or
 * cover artwork, a title, type and lock icons and a resume progress bar. createItemViewHolder,
 * bindMovieItem and bindCategoryItem override the base grid adapter's hooks. Both bind methods
 * build a remote image URI and a local path and pass them to the image loader. The display mode
 * from configuration sits in a static field that all instances share. The item size drives both
 * the holder's image layout params and whether a sized URI is requested, so it needs setting
 * before holders are created.
 */
package tv.cybedex.tucano.feature.vod.vodmovielist.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import base.BaseGridAdapter;

import config.AssetItemListener;
import config.ConfigHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import java.net.URI;
import java.util.ArrayList;

import od.ImageUriBuilder;

import player.PictureQualityManager;
import sd.StringUtils;
import sd.ViewUtils;

import tv.cybedex.tucano.TucanoApplication;
import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;

import entries.GridEntry;

import images.ImageLoader;

import ji.ImageBindings;

public class MovieGridViewsAdapter extends BaseGridAdapter<MovieGridViewsAdapter.ViewHolder> {
    /**
     * Because it is static, every adapter shares it. It is written only when a config is present,
     * and while it is null every comparison with POSTER or COVER fails.
     */
    private static AssetItemListener displayMode;
    /**
     * A value of -1 means the size is unknown. The holder copies it directly into layout params,
     * where -1 equals MATCH_PARENT, and buildImageUri then asks for an unsized image.
     */
    private int itemHeight = -1;
    private int itemWidth = -1;


    public MovieGridViewsAdapter(Context context, ArrayList<GridEntry> items, ConfigHelper configHelper) {
        super(context, items);
        // Without a config, displayMode keeps whatever value an earlier instance stored, or null.
        if (configHelper.getConfig() == null) {
            return;
        }
        displayMode = AssetItemListener.fromValue(configHelper.getConfig().getOptions().getDisplayMode());
    }

    /**
     * The click handlers only forward the entry to its own listener. Poster and category clicks
     * both end in onItemClick, and lock clicks end in onLockClick.
     */
    private static void onPosterClick(GridEntry gridEntry, View view) {
        gridEntry.getListener().onItemClick(gridEntry);
    }

    private static void onLockClick(GridEntry gridEntry, View view) {
        gridEntry.getListener().onLockClick(gridEntry);
    }

    private static void onCategoryClick(GridEntry gridEntry, View view) {
        gridEntry.getListener().onItemClick(gridEntry);
    }

    // A sized URI is only requested once both dimensions are known
    private URI buildImageUri(ImageUriBuilder builder) {
        // For example, width 200 and height 300 give buildSized(200, 300), while width 200 with
        // the default height of -1 falls back to build().
        return this.itemHeight > 0 && this.itemWidth > 0 ? builder.buildSized(this.itemWidth, this.itemHeight) : builder.build();
    }

    /**
     * Holders are recycled, so the text is cleared and the view hidden when the config turns
     * titles off or the text is null or empty; otherwise a previous item's title would stay
     * visible.
     */
    protected void bindTitle(ViewHolder holder, String itemText) {
        if (TucanoApplication.getAppComponent().getConfig().getFeatures().getShowContentTitle()
                && !StringUtils.helper.isEmpty(itemText)) {
            holder.title.setText(itemText);
            ViewUtils.show(holder.title);
        } else {
            holder.title.setText(null);
            ViewUtils.hide(holder.title);
        }
    }

    @Override
    protected int getPlaceholderResource() {
        // Only POSTER mode uses the poster placeholder; COVER mode and an unset mode both get the
        // thumbnail.
        return displayMode == AssetItemListener.POSTER ? R.mipmap.placeholder_poster
                : R.mipmap.placeholder_thumbnail;
    }

    protected ImageUriBuilder buildAssetUriBuilder(AssetItem asset) {
        // The builder follows the display mode: the cover builder in COVER mode, the poster
        // builder otherwise. Its type comes from the category-level types when the asset's parent
        // is a serie, and from the asset's own types otherwise, with the poster type chosen only
        // in POSTER mode.
        ImageUriBuilder imageUriBuilder = displayMode == AssetItemListener.COVER ? asset.getCoverUriBuilder() : asset.getPosterUriBuilder();
        imageUriBuilder.setType(String.valueOf(asset.isParentAssetSerie() ? displayMode == AssetItemListener.POSTER
                ? BasicCategory.getCatPosterType() : BasicCategory.getCatCoverType() : displayMode == AssetItemListener.POSTER ? asset.getPosterType()
                : asset.getCoverType()));

        return imageUriBuilder;
    }

    protected ImageUriBuilder buildCategoryUriBuilder(BasicCategory category) {
        ImageUriBuilder imageUriBuilder = displayMode == AssetItemListener.COVER ? category.getCoverUriBuilder() : category.getPosterUriBuilder();
        // This uses the same selection as buildAssetUriBuilder, except that the category-level
        // types apply when the category itself is a serie.
        imageUriBuilder.setType(String.valueOf(category.isSerie() ? displayMode == AssetItemListener.POSTER ? BasicCategory.getCatPosterType() : BasicCategory.getCatCoverType() : displayMode == AssetItemListener.POSTER ? category.getPosterType() : category.getCoverType()));

        return imageUriBuilder;
    }

    @Override
    protected ViewHolder createItemViewHolder(ViewGroup container, int layout) {
        // The parent is passed only so layout params resolve; the RecyclerView attaches the view
        // itself.
        return new ViewHolder(LayoutInflater.from(container.getContext()).inflate(
                R.layout.item_vod_movie_list_content, container, false));
    }

    @Override
    protected void bindMovieItem(final ViewHolder viewHolder, final GridEntry movie) {
        AssetItem asset = movie.getAsset();
        // The same quality string goes into both the requested URI and the local path.
        String pictureQuality = PictureQualityManager.getPictureQuality(viewHolder.itemView.getContext());
        URI imageUri = this.buildImageUri(buildAssetUriBuilder(asset).withQuality(pictureQuality));
        // The local path always uses a poster type, the category-level one for series, whatever
        // the display mode is.
        String basePathEntityType = asset.isSerie() ? String.valueOf(BasicCategory.getCatPosterType())
                : String.valueOf(asset.getPosterType());
        String localPath = ImageUriBuilder.pathHelper.buildPath(basePathEntityType, asset.getImageId(), pictureQuality);
        ImageLoader.load(viewHolder.itemView.getContext(), viewHolder.ivItemBackground, imageUri, localPath, this.getPlaceholder(), null, null);
        bindTitle(viewHolder, (asset != null) ? asset.getTitle() : null);

        ImageBindings binder = ImageBindings.DEFAULT;
        binder.bindAssetType(viewHolder.ivVodType, movie.getAsset(), true);
        binder.bindLock(viewHolder.ivContentLock, null, movie.getAsset());

        // Listeners and visibilities are set on every bind because the holder may last have shown
        // a category or another movie.
        viewHolder.ivItemBackground.setOnClickListener(v -> onPosterClick(movie, v));
        // The progress bar appears only for a positive seek time; a null or zero seek time hides
        // it.
        if (movie.getAsset().getSeekTime() != null && movie.getAsset().getSeekTime() > 0) {
            ViewUtils.show(viewHolder.prItemProgress);
        } else {
            ViewUtils.hide(viewHolder.prItemProgress);
        }
        viewHolder.ivContentLock.setOnClickListener(v -> onLockClick(movie, v));
    }

    @Override
    protected void bindCategoryItem(final ViewHolder viewHolder, final GridEntry category) {
        String pictureQuality = PictureQualityManager.getPictureQuality(viewHolder.itemView.getContext());
        URI imageUri = this.buildImageUri(buildCategoryUriBuilder(category.getCategory()).withQuality(pictureQuality));
        // Category cells always build their local path from the category poster type and the
        // category id.
        String basePathEntityType = String.valueOf(BasicCategory.getCatPosterType());
        String localPath = ImageUriBuilder.pathHelper.buildPath(basePathEntityType, String.valueOf(category.getCategory().getId()),
                pictureQuality);
        ImageLoader.load(viewHolder.itemView.getContext(), viewHolder.ivItemBackground, imageUri, localPath, this.getPlaceholder(), null, null);
        bindTitle(viewHolder, (category.getCategory() != null) ? category.getCategory().getTitle() : null);
        ImageBindings.DEFAULT.bindCategoryType(viewHolder.ivVodType, category.getCategory(), true);
        // The lock is hidden and its listener removed, since a recycled holder may still carry a
        // movie's lock handler; the progress bar is hidden for the same reason.
        ViewUtils.hide(viewHolder.ivContentLock);
        viewHolder.ivContentLock.setOnClickListener(null);
        viewHolder.ivItemBackground.setOnClickListener(v -> onCategoryClick(category, v));
        ViewUtils.hide(viewHolder.prItemProgress);
    }

    /**
     * The size reaches only holders created afterwards, because it is copied into layout params in
     * the ViewHolder constructor. URIs built in later binds read it directly.
     */
    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    /**
     * It is an inner class rather than a static one so that its constructor can read the adapter's
     * current item width and height.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_imageview)
        ImageView ivItemBackground;
        @BindView(R.id.item_content_lock)
        ImageView ivContentLock;
        @BindView(R.id.item_vod_type)
        ImageView ivVodType;

        @BindView(R.id.item_progress)
        ProgressBar prItemProgress;
        @BindView(R.id.item_title)
        TextView title;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            ViewGroup.LayoutParams layoutParams = ivItemBackground.getLayoutParams();
            layoutParams.height = MovieGridViewsAdapter.this.itemHeight;
            layoutParams.width = MovieGridViewsAdapter.this.itemWidth;
            this.ivItemBackground.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams lockParams = ivContentLock.getLayoutParams();

            // The lock icon is shrunk to two thirds in cover mode
            AssetItemListener mode = AssetItemListener.fromValue(TucanoApplication.getAppComponent().getConfig().getOptions().getDisplayMode());
            // For example, a 48-pixel lock becomes 48 * 2 / 3 = 32, and integer division turns 50
            // into 33. The width is set to the same value, and the mode here is read from the
            // application config rather than from the static displayMode.
            int size = mode == AssetItemListener.COVER ? lockParams.height * 2 / 3 : lockParams.height;
            lockParams.height = size;
            lockParams.width = size;

            ivContentLock.setLayoutParams(lockParams);
        }
    }
}
