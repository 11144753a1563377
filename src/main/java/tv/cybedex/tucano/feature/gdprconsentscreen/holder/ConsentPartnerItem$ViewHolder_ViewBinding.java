/*
 * Butter Knife binding that finds the partner name text, consent checkbox and expand arrow in a
 * consent headline row and assigns them to the public fields of ConsentPartnerItem.ViewHolder.
 * Each lookup is required, so a layout missing one of the three ids, or holding the wrong view
 * type, fails when the binding is constructed. unbind nulls the fields.
 */
package tv.cybedex.tucano.feature.gdprconsentscreen.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public final class ConsentPartnerItem$ViewHolder_ViewBinding implements Unbinder {
    private ConsentPartnerItem.ViewHolder target;

    public ConsentPartnerItem$ViewHolder_ViewBinding(ConsentPartnerItem.ViewHolder target, View source) {
        this.target = target;

        target.partnerNameTxt = Utils.findRequiredViewAsType(source, R.id.txt_v_partner_name, "field 'partnerNameTxt'", TextView.class);
        target.chkBoxSwitchState = Utils.findRequiredViewAsType(source, R.id.chk_box_switch_state, "field 'chkBoxSwitchState'", CheckBox.class);
        target.expandContentImgV = Utils.findRequiredViewAsType(source, R.id.img_v_expand_content, "field 'expandContentImgV'", ImageView.class);
    }

    @Override
    public void unbind() {
        ConsentPartnerItem.ViewHolder target = this.target;
        // target is nulled just below, so a repeated unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.partnerNameTxt = null;
        target.chkBoxSwitchState = null;
        target.expandContentImgV = null;
    }
}
