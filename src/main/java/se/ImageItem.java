package se;

import config.AssetItemListener;

import od.ImageUriBuilder;

/**
 * The pictures of a VOD entry: poster and cover, and the picture kept for favourites.
 */
public interface ImageItem {
    Long getImageFavoriteId();

    int getFavoriteImageType(AssetItemListener type);

    ImageUriBuilder getPosterUriBuilder();

    ImageUriBuilder getCoverUriBuilder();

    int getCoverType();

    int getPosterType();

    long getCachePictureId();
}
