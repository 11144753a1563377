package ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * Builds the dialog a screen shows while it waits; the user can cancel it.
 */
public final class ProgressDialogHelper {
    public static final ProgressDialogHelper loader = new ProgressDialogHelper();

    private ProgressDialogHelper() {
    }

    public Dialog build(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(true);
        return dialog;
    }
}
