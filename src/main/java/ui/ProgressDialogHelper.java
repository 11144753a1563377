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

    /**
     * True shows a single loader (the one given while it still shows), false dismisses it.
     * Returns the loader to keep, null once dismissed.
     */
    public Dialog show(Context context, Dialog current, boolean show) {
        if (show) {
            if (current == null || !current.isShowing()) {
                current = build(context);
                current.show();
            }
            return current;
        }
        if (current != null) {
            current.dismiss();
        }
        return null;
    }
}
