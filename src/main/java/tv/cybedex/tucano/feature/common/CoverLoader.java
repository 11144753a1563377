/*
 * Callback for a series cover load started by ContinueWatchingCell.bindImage. On error it repeats
 * the same series-id request into the cell's image view, with the same size, cache key and
 * placeholder but no callback, so a second failure is not retried. Its fields hold only what that
 * repeated request needs.
 */
package tv.cybedex.tucano.feature.common;

import android.content.Context;

import images.ImageLoadCallback;
import images.ImageLoader;

import od.ImageUriBuilder;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;

public final class CoverLoader implements ImageLoadCallback {
    final Context context;
    final ContinueWatchingCell cell;
    final AssetItem assetItem;
    final String languageId;
    /**
     * The drawable handed to ImageLoader again on the repeated request.
     */
    final int placeholderRes;

    CoverLoader(Context context, ContinueWatchingCell cell, AssetItem assetItem, String languageId, int placeholderRes) {
        this.context = context;
        this.cell = cell;
        this.assetItem = assetItem;
        this.languageId = languageId;
        this.placeholderRes = placeholderRes;
    }

    @Override
    public void onError() {
        // The size is read from the cell at the time of the error, so a setImageSize call made in
        // between changes the repeated request.
        ImageLoader.load(
            context,
            cell.getImageView(),
            new ImageUriBuilder()
                .setImageId(String.valueOf(assetItem.getSerieId()))
                .setImageType(String.valueOf(BasicCategory.getCatCoverType()))
                .setRatio(169).setLocale(languageId)
                .buildSized(ContinueWatchingCell.getImageWidth(cell), ContinueWatchingCell.getImageHeight(cell)),
            ImageUriBuilder.KEYS.cacheKey(
                String.valueOf(BasicCategory.getCatCoverType()),
                assetItem.getId(),
                languageId
            ),
            placeholderRes,
            null,
            null
        );
    }
}
