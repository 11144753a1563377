/*
 * Copies the dialog's four PIN fields and its error text from an inflated view into the fragment's
 * fields, and clears them again on unbind.
 */
package tv.cybedex.tucano.feature.live.details.page;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvaren.R;

public class NoSubscriptionDialogFragment_ViewBinding implements Unbinder {
    private NoSubscriptionDialogFragment target;

    /**
     * Each lookup is required, so a missing id or a view of the wrong type makes construction fail
     * instead of leaving a field null.
     */
    public NoSubscriptionDialogFragment_ViewBinding(NoSubscriptionDialogFragment target, View source) {
        this.target = target;

        target.figure1EditText = Utils.findRequiredViewAsType(source, R.id.dialog_parent_control_figure_1, "field 'figure1EditText'", EditText.class);
        target.figure2EditText = Utils.findRequiredViewAsType(source, R.id.dialog_parent_control_figure_2, "field 'figure2EditText'", EditText.class);
        target.figure3EditText = Utils.findRequiredViewAsType(source, R.id.dialog_parent_control_figure_3, "field 'figure3EditText'", EditText.class);
        target.figure4EditText = Utils.findRequiredViewAsType(source, R.id.dialog_parent_control_figure_4, "field 'figure4EditText'", EditText.class);
        target.errorTextView = Utils.findRequiredViewAsType(source, R.id.dialog_parent_control_error_message, "field 'errorTextView'", AppCompatTextView.class);
    }

    @Override
    public void unbind() {
        NoSubscriptionDialogFragment target = this.target;
        // Unbind works only once; the target reference is cleared below, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The binding's own reference is cleared before the fields, which marks this binding as
        // used.
        this.target = null;

        target.figure1EditText = null;
        target.figure2EditText = null;
        target.figure3EditText = null;
        target.figure4EditText = null;
        target.errorTextView = null;
    }
}
