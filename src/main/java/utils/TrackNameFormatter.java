package utils;

import android.content.Context;

import com.calvaren.R;

import java.util.Locale;

import sd.VodDetailsViewModel;

/**
 * Track names as the player shows them: the name of the track's language ("Français"), or, for a
 * track of no known language, its kind and number ("Audio 2", "Subtitles 1").
 */
public final class TrackNameFormatter {

    private TrackNameFormatter() {
    }

    /**
     * The type is "audio" or "caption".
     */
    public static String format(Context context, String language, String type, int number) {
        String name = language == null || language.isEmpty() || "und".equals(language)
                ? "" : new Locale(language).getDisplayLanguage();
        if (name.isEmpty() || name.equalsIgnoreCase(language)) {
            return context.getString("audio".equals(type) ? R.string.player_track_audio : R.string.player_track_caption, number);
        }
        return VodDetailsViewModel.formatLanguage(name);
    }
}
