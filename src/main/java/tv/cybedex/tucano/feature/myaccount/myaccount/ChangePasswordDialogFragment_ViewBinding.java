/*
 * Binds fourteen views of the change-password layout into the dialog's package-private fields by
 * id, and nulls them again on unbind. Each lookup throws if the id is missing from the inflated
 * view, and the typed lookups also throw when the view is of another class. Unbind clears the
 * target first, so a second call throws an IllegalStateException instead of clearing the fields
 * again.
 */
package tv.cybedex.tucano.feature.myaccount.myaccount;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.calvaren.R;

import butterknife.internal.Utils;

public class ChangePasswordDialogFragment_ViewBinding implements Unbinder {
    /**
     * The fragment whose fields are written; it is set to null by unbind.
     */
    private ChangePasswordDialogFragment target;

    public ChangePasswordDialogFragment_ViewBinding(ChangePasswordDialogFragment target, View view) {
        // Fields are assigned directly, which works because they are package-private and this
        // class is in the fragment's package.
        this.target = target;
        target.currentPasswordEditText = Utils.findRequiredViewAsType(view, R.id.current_password_edittext, "field 'currentPasswordEditText'", EditText.class);
        target.newPasswordEditText = Utils.findRequiredViewAsType(view, R.id.new_password_edittext, "field 'newPasswordEditText'", EditText.class);
        target.confirmPasswordEditText = Utils.findRequiredViewAsType(view, R.id.confirm_new_password_edittext, "field 'confirmPasswordEditText'", EditText.class);
        target.passwordContainer = Utils.findRequiredViewAsType(view, R.id.current_password_edittext_container, "field 'passwordContainer'", TextInputLayout.class);
        target.newPasswordContainer = Utils.findRequiredViewAsType(view, R.id.new_password_edittext_container, "field 'newPasswordContainer'", TextInputLayout.class);
        target.confirmNewPasswordContainer = Utils.findRequiredViewAsType(view, R.id.confirm_new_password_edittext_container, "field 'confirmNewPasswordContainer'", TextInputLayout.class);
        target.changePasswordButton = Utils.findRequiredViewAsType(view, R.id.fragment_change_password_save_button, "field 'changePasswordButton'", Button.class);
        // The reset link is found without a type check because the field is declared as a plain
        // View.
        target.resetTextView = Utils.findRequiredView(view, R.id.fragment_change_password_reset_password_textview, "field 'resetTextView'");
        // The six requirement labels are bound as AppCompatTextView; the fragment's policy handler
        // and text watcher later write their text and colors.
        target.tvMinimumCharacters = Utils.findRequiredViewAsType(view, R.id.tvMinimumCharacters, "field 'tvMinimumCharacters'", AppCompatTextView.class);
        target.tvUppercase = Utils.findRequiredViewAsType(view, R.id.tvUppercase, "field 'tvUppercase'", AppCompatTextView.class);
        target.tvLowercase = Utils.findRequiredViewAsType(view, R.id.tvLowercase, "field 'tvLowercase'", AppCompatTextView.class);
        target.tvSpecialCharacter = Utils.findRequiredViewAsType(view, R.id.tvSpecialCharacter, "field 'tvSpecialCharacter'", AppCompatTextView.class);
        target.tvAlphabetical = Utils.findRequiredViewAsType(view, R.id.tvAlphabetical, "field 'tvAlphabetical'", AppCompatTextView.class);
        target.tvNumber = Utils.findRequiredViewAsType(view, R.id.tvNumber, "field 'tvNumber'", AppCompatTextView.class);
    }

    @Override
    public void unbind() {
        ChangePasswordDialogFragment changePasswordDialogFragment = target;
        // A null target means unbind has already run.
        if (changePasswordDialogFragment == null)
            throw new IllegalStateException("Bindings already cleared.");
        else target = null;
        // Every field bound in the constructor is reset, so after unbind the fragment holds no
        // views and any later access to these fields reads null.
        changePasswordDialogFragment.currentPasswordEditText = null;
        changePasswordDialogFragment.newPasswordEditText = null;
        changePasswordDialogFragment.confirmPasswordEditText = null;
        changePasswordDialogFragment.passwordContainer = null;
        changePasswordDialogFragment.newPasswordContainer = null;
        changePasswordDialogFragment.confirmNewPasswordContainer = null;
        changePasswordDialogFragment.changePasswordButton = null;
        changePasswordDialogFragment.resetTextView = null;
        changePasswordDialogFragment.tvMinimumCharacters = null;
        changePasswordDialogFragment.tvUppercase = null;
        changePasswordDialogFragment.tvLowercase = null;
        changePasswordDialogFragment.tvSpecialCharacter = null;
        changePasswordDialogFragment.tvAlphabetical = null;
        changePasswordDialogFragment.tvNumber = null;
    }

}
