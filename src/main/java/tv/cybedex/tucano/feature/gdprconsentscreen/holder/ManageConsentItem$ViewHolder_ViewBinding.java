/*
 * Wires the three views of a ManageConsentItem.ViewHolder to ids in the item layout and lets them
 * be released again. The constructor fills the holder's public fields, and unbind later nulls
 * them, so the holder's getters return views only between those two calls.
 */
package tv.cybedex.tucano.feature.gdprconsentscreen.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public final class ManageConsentItem$ViewHolder_ViewBinding implements Unbinder {
    private ManageConsentItem.ViewHolder target;

    /**
     * Each lookup finds the id in the given view and checks that it has the stated class; the
     * quoted field name only labels the error raised when a required view is absent.
     */
    public ManageConsentItem$ViewHolder_ViewBinding(ManageConsentItem.ViewHolder viewHolder, View view) {
        this.target = viewHolder;
        viewHolder.manageConsentHeadlineTxt = Utils.findRequiredViewAsType(view, R.id.txt_v_manage_consent_headline, "field 'manageConsentHeadlineTxt'", TextView.class);
        viewHolder.manageConsentContentTxt = Utils.findRequiredViewAsType(view, R.id.txt_v_manage_consent_content, "field 'manageConsentContentTxt'", TextView.class);
        viewHolder.manageConsentList = Utils.findRequiredViewAsType(view, R.id.recycler_v_manage_consent, "field 'manageConsentList'", RecyclerView.class);
    }

    /**
     * The target is cleared first, so a second unbind throws instead of nulling the fields again.
     * Afterwards the holder getters reach Intrinsics.throwUninitializedPropertyAccessException.
     */
    @Override
    public void unbind() {
        ManageConsentItem.ViewHolder viewHolder = this.target;
        if (viewHolder != null) {
            this.target = null;
            viewHolder.manageConsentHeadlineTxt = null;
            viewHolder.manageConsentContentTxt = null;
            viewHolder.manageConsentList = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
