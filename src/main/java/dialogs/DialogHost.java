package dialogs;

import androidx.fragment.app.DialogFragment;

/**
 * A fragment told when a dialog it shows as child appears and goes.
 */
public interface DialogHost {
    void onDialogShown(DialogFragment dialog);

    void onDialogDismissed(DialogFragment dialog);
}
