/*
 * Butter Knife binding that finds a consent content row's description and link text views and
 * stores them on the public fields of ConsentPartnerSubItem.ViewHolder, then nulls them again in
 * unbind. Both ids are required, so a missing one throws when the binding is constructed.
 */
package tv.cybedex.tucano.feature.gdprconsentscreen.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public final class ConsentPartnerSubItem$ViewHolder_ViewBinding implements Unbinder {
    private ConsentPartnerSubItem.ViewHolder target;

    public ConsentPartnerSubItem$ViewHolder_ViewBinding(ConsentPartnerSubItem.ViewHolder target, View source) {
        this.target = target;

        target.consentPartnerDescTxt = Utils.findRequiredViewAsType(source, R.id.txt_v_partner_desc, "field 'consentPartnerDescTxt'", TextView.class);
        target.consentPartnerLinkTxt = Utils.findRequiredViewAsType(source, R.id.txt_v_partner_link, "field 'consentPartnerLinkTxt'", TextView.class);
    }

    @Override
    public void unbind() {
        ConsentPartnerSubItem.ViewHolder target = this.target;
        // The first unbind has already cleared target, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.consentPartnerDescTxt = null;
        target.consentPartnerLinkTxt = null;
    }
}
