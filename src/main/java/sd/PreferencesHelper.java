package sd;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's display preferences: whether the user dismissed the free-to-air flag of channels.
 */
public final class PreferencesHelper {
    private final SharedPreferences preferences;

    private PreferencesHelper(Context context) {
        preferences = context.getSharedPreferences("display", Context.MODE_PRIVATE);
    }

    public static PreferencesHelper getInstance(Context context) {
        return new PreferencesHelper(context.getApplicationContext());
    }

    public boolean isFtaFlagDismissed() {
        return preferences.getBoolean("fta_flag_dismissed", false);
    }
}
