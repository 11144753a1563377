/*
 * Builds the relative address of an image on the image service from optional parts stored in
 * fields. The fluent setters fill those fields; several are aliases that write the same field, so
 * the last call wins. build() reads all fields in one pass and adds only those that are set. The
 * nested Keys helper, shared through two static references, makes plain string keys and paths that
 * do not go through Uri encoding.
 */
package od;

import android.net.Uri;

import java.net.URI;

/**
 * Address of a picture on the image service, relative to the service's base address:
 * images/{type}/{id}?width=..&height=..&ratio=.. (ratio 169 is 16:9, 23 is 2:3). Parts not set
 * are left out.
 */
public class ImageUriBuilder {
    /**
     * Keys of pictures in the image cache.
     */
    public static final Keys KEYS = new Keys();
    /**
     * A second name for the same Keys instance, so both names return identical keys.
     */
    public static final Keys pathHelper = KEYS;

    private String imageId;
    private String imageType;
    private int width;
    private int height;
    private int ratio;
    /**
     * Like width, height and ratio, a value of zero or less means "not set" and adds no query
     * parameter.
     */
    private int size;
    private String locale;
    private String quality;
    private String token;
    private String deviceId;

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
     * Writes the same field as setImageType and setGroup.
     */
    public ImageUriBuilder setType(String imageType) {
        return setImageType(imageType);
    }

    /**
     * A picture named by its key in a group of pictures (as "global").
     */
    public ImageUriBuilder setKey(String key) {
        // Writes the same field as setImageId.
        return setImageId(key);
    }

    public ImageUriBuilder setGroup(String group) {
        return setImageType(group);
    }

    public ImageUriBuilder setSize(int size) {
        this.size = size;
        return this;
    }

    /**
     * The language of the text on the picture.
     */
    public ImageUriBuilder setLocale(String locale) {
        this.locale = locale;
        return this;
    }

    public ImageUriBuilder withQuality(String quality) {
        this.quality = quality;
        return this;
    }

    /**
     * The session the picture is asked for.
     */
    public ImageUriBuilder setToken(String token) {
        this.token = token;
        return this;
    }

    public ImageUriBuilder withDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public ImageUriBuilder forLanguage(String languageId) {
        return setLocale(languageId);
    }

    public URI buildSized(int width, int height) {
        // Stores the size in the builder before building, so a later build() on the same builder
        // keeps this width and height.
        return setWidth(width).setHeight(height).build();
    }

    public URI build() {
        // Uri.Builder percent-encodes each path segment and query value, so ids and tokens with
        // reserved characters stay inside their own part.
        Uri.Builder builder = new Uri.Builder().appendPath("images");
        if (imageType != null) {
            builder.appendPath(imageType);
        }
        // The id segment is always added. An unset id becomes the text "null", because
        // String.valueOf is given a null reference.
        builder.appendPath(String.valueOf(imageId));
        // Example: type "poster", id "42", width 300, everything else unset, gives a path ending
        // in images/poster/42 with the query width=300.
        if (width > 0) {
            builder.appendQueryParameter("width", String.valueOf(width));
        }
        if (height > 0) {
            builder.appendQueryParameter("height", String.valueOf(height));
        }
        if (ratio > 0) {
            builder.appendQueryParameter("ratio", String.valueOf(ratio));
        }
        if (size > 0) {
            builder.appendQueryParameter("size", String.valueOf(size));
        }
        if (locale != null) {
            builder.appendQueryParameter("language", locale);
        }
        if (quality != null) {
            builder.appendQueryParameter("quality", quality);
        }
        if (token != null) {
            builder.appendQueryParameter("token", token);
        }
        if (deviceId != null) {
            builder.appendQueryParameter("deviceId", deviceId);
        }
        // The Android Uri is rebuilt as a java.net.URI from its text. URI.create throws
        // IllegalArgumentException if that text is not a valid URI.
        return URI.create(builder.build().toString());
    }

    public static final class Keys {
        private Keys() {
        }

        /**
         * One key per picture type, entry and language: "4_12_fr".
         */
        public String cacheKey(String type, long id, String locale) {
            return type + "_" + id + "_" + locale;
        }

        public String cacheKey(String type, String id, String locale) {
            // Plain concatenation: a null part appears as "null" in the key.
            return type + "_" + id + "_" + locale;
        }

        public String buildPath(String type, String id, String quality) {
            // Example: buildPath("poster", "42", "1.0") returns "poster/42/1.0".
            return type + "/" + id + "/" + quality;
        }
    }
}
