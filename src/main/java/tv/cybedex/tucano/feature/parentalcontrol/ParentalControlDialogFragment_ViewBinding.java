/*
 * Binds the parental code dialog to its inflated layout. The constructor looks up the four digit
 * fields and the error label by id and assigns them to the fragment's fields, and unbind nulls
 * them again.
 */
package tv.cybedex.tucano.feature.parentalcontrol;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class ParentalControlDialogFragment_ViewBinding implements Unbinder {
  private ParentalControlDialogFragment target;

  public ParentalControlDialogFragment_ViewBinding(ParentalControlDialogFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the quoted field if the id is missing
    // from the layout or has another view type.
    target.figure1EditText = Utils.findRequiredViewAsType(source, R.id.dialog_parent_control_figure_1, "field 'figure1EditText'", EditText.class);
    target.figure2EditText = Utils.findRequiredViewAsType(source, R.id.dialog_parent_control_figure_2, "field 'figure2EditText'", EditText.class);
    target.figure3EditText = Utils.findRequiredViewAsType(source, R.id.dialog_parent_control_figure_3, "field 'figure3EditText'", EditText.class);
    target.figure4EditText = Utils.findRequiredViewAsType(source, R.id.dialog_parent_control_figure_4, "field 'figure4EditText'", EditText.class);
    target.errorTextView = Utils.findRequiredViewAsType(source, R.id.dialog_parent_control_error_message, "field 'errorTextView'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    ParentalControlDialogFragment target = this.target;
    // target is cleared before the fields, so a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.figure1EditText = null;
    target.figure2EditText = null;
    target.figure3EditText = null;
    target.figure4EditText = null;
    target.errorTextView = null;
  }
}
