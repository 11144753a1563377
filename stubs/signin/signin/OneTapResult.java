// Stand-in for Google's One Tap begin-sign-in result: the intent that would show the account
// picker. The One Tap stand-in never hands one out.
package signin;

import android.app.PendingIntent;

public final class OneTapResult {
    private final PendingIntent pendingIntent;

    OneTapResult(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }
}
