package sd;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.calvaren.R;

/**
 * Dialogs the content screens show.
 */
public final class DialogFactory {
    private DialogFactory() {
    }

    /**
     * Tells a suspended account that it cannot watch.
     */
    public static AlertDialog createSuspendedDialog(AppCompatActivity activity) {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.account_suspended_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
