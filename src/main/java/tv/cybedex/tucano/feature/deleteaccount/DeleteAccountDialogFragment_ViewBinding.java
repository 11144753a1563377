/*
 * ButterKnife binding that assigns the delete-account fragment's four view fields from the
 * inflated view and clears them again. The constructor looks up each id in source and casts it to
 * its type. unbind nulls the fields, so the fragment's getters throw afterwards.
 */
package tv.cybedex.tucano.feature.deleteaccount;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.calvaren.R;

public final class DeleteAccountDialogFragment_ViewBinding implements Unbinder {
  private DeleteAccountDialogFragment target;

  public DeleteAccountDialogFragment_ViewBinding(DeleteAccountDialogFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException if a view is missing or has another
    // type, and names the field in the message.
    target.inputLayoutUserPassword = Utils.findRequiredViewAsType(source, R.id.input_layout_user_password, "field 'inputLayoutUserPassword'", TextInputLayout.class);
    target.edtTxtUerPassword = Utils.findRequiredViewAsType(source, R.id.edt_txt_user_password, "field 'edtTxtUerPassword'", EditText.class);
    target.btnCancelDeletion = Utils.findRequiredViewAsType(source, R.id.btn_cancel_deletion, "field 'btnCancelDeletion'", Button.class);
    target.btnDeleteAccount = Utils.findRequiredViewAsType(source, R.id.btn_delete_account, "field 'btnDeleteAccount'", Button.class);
  }

  @Override
  public void unbind() {
    DeleteAccountDialogFragment target = this.target;
    // target is nulled before the fields, so a second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputLayoutUserPassword = null;
    target.edtTxtUerPassword = null;
    target.btnCancelDeletion = null;
    target.btnDeleteAccount = null;
  }
}
