package images;

/**
 * Hears an image load (ImageLoader.load): its start, whether the image came or not, and its end.
 * A listener implements what it hears.
 */
public interface ImageLoadCallback {
    default void onStart() {
    }

    default void onSuccess() {
    }

    default void onError() {
    }

    default void onComplete() {
    }
}
