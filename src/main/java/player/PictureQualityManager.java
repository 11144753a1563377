package player;

import android.content.Context;

/**
 * Holds the picture quality chosen in the settings, a factor of the full image size.
 */
public final class PictureQualityManager {
    private static final PictureQualityManager INSTANCE = new PictureQualityManager();
    private float quality = 1f;

    private PictureQualityManager() {
    }

    public static PictureQualityManager getInstance() {
        return INSTANCE;
    }

    public void setQuality(float quality) {
        this.quality = quality;
    }

    /**
     * The quality image addresses ask for.
     */
    public static String getPictureQuality(Context context) {
        return String.valueOf(INSTANCE.quality);
    }
}
