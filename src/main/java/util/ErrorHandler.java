package util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import timber.log.Timber;

/**
 * Opens pages outside the app.
 */
public final class ErrorHandler {
    private ErrorHandler() {
    }

    /**
     * Opens the address in the browser; without one, nothing opens.
     */
    public static void openExternalUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Timber.w(e, "No browser for %s", url);
        }
    }
}
