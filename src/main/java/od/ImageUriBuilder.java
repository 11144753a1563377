package od;

import android.net.Uri;

import java.net.URI;

/**
 * Address of a picture on the image service, relative to the service's base address:
 * images/{type}/{id}?width=..&height=..&ratio=..&language=.. (ratio 169 is 16:9, 23 is 2:3). Parts
 * not set are left out.
 */
public class ImageUriBuilder {
    private String imageId;
    private String imageType;
    private int width;
    private int height;
    private int ratio;
    private String languageId;

    public ImageUriBuilder setImageId(String imageId) {
        this.imageId = imageId;
        return this;
    }

    public ImageUriBuilder setImageType(String imageType) {
        this.imageType = imageType;
        return this;
    }

    public ImageUriBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public ImageUriBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public ImageUriBuilder setRatio(int ratio) {
        this.ratio = ratio;
        return this;
    }

    /**
     * The picture of the language, for pictures with text in them.
     */
    public ImageUriBuilder forLanguage(String languageId) {
        this.languageId = languageId;
        return this;
    }

    public URI build() {
        Uri.Builder builder = new Uri.Builder().appendPath("images");
        if (imageType != null) {
            builder.appendPath(imageType);
        }
        builder.appendPath(String.valueOf(imageId));
        if (width > 0) {
            builder.appendQueryParameter("width", String.valueOf(width));
        }
        if (height > 0) {
            builder.appendQueryParameter("height", String.valueOf(height));
        }
        if (ratio > 0) {
            builder.appendQueryParameter("ratio", String.valueOf(ratio));
        }
        if (languageId != null) {
            builder.appendQueryParameter("language", languageId);
        }
        return URI.create(builder.build().toString());
    }
}
