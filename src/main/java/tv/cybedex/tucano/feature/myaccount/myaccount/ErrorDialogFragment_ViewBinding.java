/*
 * Connects the three view fields of ErrorDialogFragment to views in a given layout root, and later
 * clears them. Each lookup checks the id and the view type and fails when the view is missing.
 * unbind nulls all three fields.
 */
package tv.cybedex.tucano.feature.myaccount.myaccount;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvaren.R;

public final class ErrorDialogFragment_ViewBinding implements Unbinder {
    private ErrorDialogFragment target;

    public ErrorDialogFragment_ViewBinding(ErrorDialogFragment target, View source) {
        this.target = target;

        this.target.txtVErrorHeadline = Utils.findRequiredViewAsType(source, R.id.txt_v_error_headline, "field 'txtVErrorHeadline'", TextView.class);
        this.target.txtVErrorDesc = Utils.findRequiredViewAsType(source, R.id.txt_v_error_desc, "field 'txtVErrorDesc'", TextView.class);
        this.target.btnClose = Utils.findRequiredViewAsType(source, R.id.btn_close_popup, "field 'btnClose'", Button.class);
    }

    @Override
    public void unbind() {
        ErrorDialogFragment target = this.target;
        // unbind may run only once. The first call clears target, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.txtVErrorHeadline = null;
        target.txtVErrorDesc = null;
        target.btnClose = null;
    }
}
