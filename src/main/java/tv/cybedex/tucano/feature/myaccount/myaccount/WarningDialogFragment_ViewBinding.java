/*
 * Connects the four view fields of WarningDialogFragment, the headline, the description and the
 * close and confirm buttons, to views in a layout root, and later clears them. Each lookup checks
 * the id and the view type and fails when the view is missing, so the layout must contain all
 * four.
 */
package tv.cybedex.tucano.feature.myaccount.myaccount;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvaren.R;

public final class WarningDialogFragment_ViewBinding implements Unbinder {
    private WarningDialogFragment target;

    public WarningDialogFragment_ViewBinding(WarningDialogFragment target, View source) {
        this.target = target;

        this.target.txtVWarningHeadline = Utils.findRequiredViewAsType(source, R.id.txt_v_warning_headline, "field 'txtVWarningHeadline'", TextView.class);
        this.target.txtVWarningDesc = Utils.findRequiredViewAsType(source, R.id.txt_v_warning_desc, "field 'txtVWarningDesc'", TextView.class);
        this.target.btnClose = Utils.findRequiredViewAsType(source, R.id.btn_close_popup, "field 'btnClose'", Button.class);
        this.target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm_popup, "field 'btnConfirm'", Button.class);
    }

    @Override
    public void unbind() {
        WarningDialogFragment target = this.target;
        // unbind may run only once. The first call drops the target reference, so a second call
        // throws here instead of nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.txtVWarningHeadline = null;
        target.txtVWarningDesc = null;
        target.btnClose = null;
        target.btnConfirm = null;
    }
}
