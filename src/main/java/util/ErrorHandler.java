package util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import timber.log.Timber;

/**
 * Opens pages outside the app; shows the back end's error messages.
 */
public final class ErrorHandler {
    private ErrorHandler() {
    }

    /**
     * Opens the address in the browser; without one, nothing opens.
     */
    public static void openExternalUrl(Context context, String url) {
        if (url == null) {
            return;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Timber.w(e, "No browser for %s", url);
        }
    }

    /**
     * Opens a link (as a tile of home holds it) with what the system has for it; false when there
     * is no link or nothing opens it.
     */
    public static boolean tryHandle(Context context, String url) {
        if (url == null || url.trim().isEmpty()) {
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            Timber.w(e, "Nothing opens %s", url);
            return false;
        }
    }

    /**
     * Shows the message; false when there is none to show.
     */
    public static boolean handle(Context context, String message) {
        if (message == null || message.isEmpty()) {
            return false;
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        return true;
    }
}
