package image;

import android.widget.ImageView;

import images.ImageLoader;

public final class ImageHelper {
    private ImageHelper() {
    }

    /**
     * Empties the view and drops the image it waits for.
     */
    public static void clear(ImageView view) {
        ImageLoader.clear(view);
    }
}
