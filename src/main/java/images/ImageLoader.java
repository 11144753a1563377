package images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import od.ImageUriBuilder;

import timber.log.Timber;

/**
 * Loads images from their address into image views, off the main thread. The placeholder shows
 * until the image has come, and stays when it cannot be had. A view that is given another image
 * (or cleared) before the first has come shows only the last.
 */
public final class ImageLoader {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ImageLoader() {
    }

    /**
     * Width and height, when given, bound the decoded image, in pixels.
     */
    public static void loadImage(Context context, ImageView view, URI uri, String key,
                                 int placeholderRes, Integer width, Integer height) {
        view.setImageResource(placeholderRes);
        fetch(view, uri, width, height, null);
    }

    public static void loadImage(Context context, ImageView view, ImageUriBuilder uri, String key,
                                 int placeholderRes, Integer width, Integer height) {
        loadImage(context, view, uri.build(), key, placeholderRes, width, height);
    }

    public static void loadImageWithResource(Context context, ImageView view, URI uri, String key,
                                             int placeholderRes, Integer width, Integer height) {
        loadImage(context, view, uri, key, placeholderRes, width, height);
    }

    public static void loadImageWithDrawable(Context context, ImageView view, URI uri, String key,
                                             Drawable placeholder, Integer width, Integer height) {
        view.setImageDrawable(placeholder);
        fetch(view, uri, width, height, null);
    }

    /**
     * The callback hears when the load starts and when it is over, whether the image came or not;
     * size, when given, bounds both sides of the decoded image.
     */
    public static void load(Context context, ImageView view, URI uri, String key, int placeholderRes,
                            ImageLoadCallback callback, Integer size) {
        view.setImageResource(placeholderRes);
        if (callback != null) {
            callback.onStart();
        }
        fetch(view, uri, size, size, callback);
    }

    private static void fetch(ImageView view, URI uri, Integer width, Integer height, ImageLoadCallback callback) {
        view.setTag(uri);
        EXECUTOR.execute(() -> {
            Bitmap bitmap = decode(uri, width, height);
            MAIN.post(() -> {
                if (bitmap != null && uri.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
                if (callback != null) {
                    if (bitmap != null) {
                        callback.onSuccess();
                    } else {
                        callback.onError();
                    }
                    callback.onComplete();
                }
            });
        });
    }

    /**
     * A label drawn over a picture (a "fly").
     */
    public static void loadFly(Context context, ImageView view, URI uri, String key,
                               int placeholderRes, Integer width, Integer height) {
        loadImage(context, view, uri, key, placeholderRes, width, height);
    }

    /**
     * Empties the view and drops the image it waits for.
     */
    public static void clear(ImageView view) {
        view.setTag(null);
        view.setImageDrawable(null);
    }

    private static Bitmap decode(URI uri, Integer width, Integer height) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = uri.toURL().openStream()) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (width != null && height != null
                    && bounds.outWidth / (options.inSampleSize * 2) >= width
                    && bounds.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = uri.toURL().openStream()) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            Timber.w(e, "No image at %s", uri);
            return null;
        }
    }
}
