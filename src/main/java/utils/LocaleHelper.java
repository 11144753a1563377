package utils;

import android.content.Context;

import java.util.Locale;

import sd.LocaleUtils;

/**
 * The language the user chose for the app (else the device's), as a code and as a Locale.
 */
public final class LocaleHelper {
    private LocaleHelper() {
    }

    public static String getLanguage(Context context) {
        return LocaleUtils.getLocale(context);
    }

    public static Locale getLocale(Context context) {
        return LocaleUtils.toLocale(getLanguage(context));
    }
}
