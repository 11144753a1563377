package player;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.calvaren.R;

/**
 * The player's settings in the app preferences.
 */
public final class PlayerSettings {
    /**
     * Full-size pictures until the user picks another quality.
     */
    private static final String DEFAULT_PICTURE_QUALITY = "1";

    private PlayerSettings() {
    }

    /**
     * Stores the default of each player setting that has no value yet.
     */
    public static void init(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String pictureQuality = context.getString(R.string.preference_picture_quality);
        if (!preferences.contains(pictureQuality)) {
            preferences.edit().putString(pictureQuality, DEFAULT_PICTURE_QUALITY).apply();
        }
    }
}
