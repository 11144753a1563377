/*
 * Wires the dialog's logout and cancel buttons from the inflated view into the fragment's fields
 * by id, and clears them again on unbind. Each lookup throws if the view is missing or has the
 * wrong type. A second unbind throws because target is already null.
 */
package tv.cybedex.tucano.feature.logout;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public final class ConfirmLogoutDialogFragment_ViewBinding implements Unbinder {
    private ConfirmLogoutDialogFragment target;

    public ConfirmLogoutDialogFragment_ViewBinding(ConfirmLogoutDialogFragment target, View source) {
        this.target = target;
        target.btnLogout = Utils.findRequiredViewAsType(source, R.id.btn_logout, "field 'btnLogout'", Button.class);
        target.btnDismiss = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btnDismiss'", Button.class);
    }

    @Override
    public void unbind() {
        ConfirmLogoutDialogFragment confirmLogoutDialogFragment = target;
        if (confirmLogoutDialogFragment == null)
            throw new IllegalStateException("Bindings already cleared.");
        else target = null;
        confirmLogoutDialogFragment.btnLogout = null;
        confirmLogoutDialogFragment.btnDismiss = null;
    }

}
