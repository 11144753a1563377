/*
 * Binds the update-code dialog to its inflated layout. The constructor finds twelve digit fields,
 * three error labels and the validate button by id and stores them in the fragment's fields, and
 * unbind sets each field back to null. Each lookup fails with an exception naming the quoted field
 * if its id is missing or holds a different view type.
 */
package tv.cybedex.tucano.feature.parentalcontrol;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class UpdateParentalControlDialogFragment_ViewBinding implements Unbinder {
  private UpdateParentalControlDialogFragment target;

  public UpdateParentalControlDialogFragment_ViewBinding(
      UpdateParentalControlDialogFragment target, View source) {
    this.target = target;

    // The original_figure ids fill the current-code row that onClick joins into previousCode.
    target.currentParentalCode1EditText = Utils.findRequiredViewAsType(source, R.id.dialog_update_parent_control_original_figure_1, "field 'currentParentalCode1EditText'", EditText.class);
    target.currentParentalCode2EditText = Utils.findRequiredViewAsType(source, R.id.dialog_update_parent_control_original_figure_2, "field 'currentParentalCode2EditText'", EditText.class);
    target.currentParentalCode3EditText = Utils.findRequiredViewAsType(source, R.id.dialog_update_parent_control_original_figure_3, "field 'currentParentalCode3EditText'", EditText.class);
    target.currentParentalCode4EditText = Utils.findRequiredViewAsType(source, R.id.dialog_update_parent_control_original_figure_4, "field 'currentParentalCode4EditText'", EditText.class);
    // The new_figure ids fill the row that is joined into the new code.
    target.newParentalCode1EditText = Utils.findRequiredViewAsType(source, R.id.dialog_update_parent_control_new_figure_1, "field 'newParentalCode1EditText'", EditText.class);
    target.newParentalCode2EditText = Utils.findRequiredViewAsType(source, R.id.dialog_update_parent_control_new_figure_2, "field 'newParentalCode2EditText'", EditText.class);
    target.newParentalCode3EditText = Utils.findRequiredViewAsType(source, R.id.dialog_update_parent_control_new_figure_3, "field 'newParentalCode3EditText'", EditText.class);
    target.newParentalCode4EditText = Utils.findRequiredViewAsType(source, R.id.dialog_update_parent_control_new_figure_4, "field 'newParentalCode4EditText'", EditText.class);
    // The confirm_figure ids fill the row that is joined into the confirmation code.
    target.confirmParentalCode1EditText = Utils.findRequiredViewAsType(source, R.id.dialog_update_parent_control_confirm_figure_1, "field 'confirmParentalCode1EditText'", EditText.class);
    target.confirmParentalCode2EditText = Utils.findRequiredViewAsType(source, R.id.dialog_update_parent_control_confirm_figure_2, "field 'confirmParentalCode2EditText'", EditText.class);
    target.confirmParentalCode3EditText = Utils.findRequiredViewAsType(source, R.id.dialog_update_parent_control_confirm_figure_3, "field 'confirmParentalCode3EditText'", EditText.class);
    target.confirmParentalCode4EditText = Utils.findRequiredViewAsType(source, R.id.dialog_update_parent_control_confirm_figure_4, "field 'confirmParentalCode4EditText'", EditText.class);
    // Three separate labels let showError place each message under the row it concerns.
    target.newParentalCodeErrorTextView = Utils.findRequiredViewAsType(source, R.id.dialog_update_parent_control_new_error_message, "field 'newParentalCodeErrorTextView'", AppCompatTextView.class);
    target.newParentalConfirmCodeErrorTextView = Utils.findRequiredViewAsType(source, R.id.dialog_update_parent_control_confirm_error_message, "field 'newParentalConfirmCodeErrorTextView'", AppCompatTextView.class);
    target.previousParentalCodeErrorTextView = Utils.findRequiredViewAsType(source, R.id.dialog_update_parent_control_error_message, "field 'previousParentalCodeErrorTextView'", AppCompatTextView.class);
    // The button is kept as a field because setValidateEnabled toggles it and setupFigureWatchers
    // sets its click listener.
    target.validateButton = Utils.findRequiredViewAsType(source, R.id.dialog_update_parent_control_validate_button, "field 'validateButton'", Button.class);
  }

  @Override
  public void unbind() {
    UpdateParentalControlDialogFragment target = this.target;
    // target is cleared before the fields, so a second unbind throws here instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the fragment's references to the views of this layout; any later
    // call through these fields throws NullPointerException.
    target.currentParentalCode1EditText = null;
    target.currentParentalCode2EditText = null;
    target.currentParentalCode3EditText = null;
    target.currentParentalCode4EditText = null;
    target.newParentalCode1EditText = null;
    target.newParentalCode2EditText = null;
    target.newParentalCode3EditText = null;
    target.newParentalCode4EditText = null;
    target.confirmParentalCode1EditText = null;
    target.confirmParentalCode2EditText = null;
    target.confirmParentalCode3EditText = null;
    target.confirmParentalCode4EditText = null;
    // The error labels and the button are released the same way as the digit fields.
    target.newParentalCodeErrorTextView = null;
    target.newParentalConfirmCodeErrorTextView = null;
    target.previousParentalCodeErrorTextView = null;
    target.validateButton = null;
  }
}
