/*
 * Child row under a ConsentPartnerItem that shows a partner's description and link. The holder
 * fills both text views from the item's ConsentPartnerContent and, when the link text is tapped,
 * passes that content's link string to the item's OnLinkClickListener. withParent and getParent
 * satisfy ISubItem so the row can be linked to its headline item. content and callback must both
 * be set before the row is bound or tapped.
 */
package tv.cybedex.tucano.feature.gdprconsentscreen.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.ISubItem;

import java.util.List;

import tv.cybedex.tucano.common.restservice.pojo.user.gdpr.ConsentPartnerContent;

public final class ConsentPartnerSubItem extends com.mikepenz.fastadapter.items.AbstractItem<ConsentPartnerSubItem, ConsentPartnerSubItem.ViewHolder> implements ISubItem<ConsentPartnerSubItem, ConsentPartnerItem> {

    public static final class ViewHolder extends FastAdapter.ViewHolder<ConsentPartnerSubItem> {

        @BindView(R.id.txt_v_partner_desc)
        public TextView consentPartnerDescTxt;

        @BindView(R.id.txt_v_partner_link)
        public TextView consentPartnerLinkTxt;

        private static final void onLinkClick(
                ConsentPartnerSubItem item,
                View view) {
            // The link is read from content when the tap happens, and callback is invoked without
            // a null check.
            item.getCallback().onLinkClicked(item.getContent().getLink());
        }

        @Override
        public void bindView(ConsentPartnerSubItem item, List<Object> list) {
            // Both texts come from the same content object; the link is shown as plain text and
            // reacts only through the click listener below.
            getConsentPartnerDescTxt().setText(item.getContent().getDesc());
            getConsentPartnerLinkTxt().setText(item.getContent().getLink());
            // Each bind installs a new listener that replaces the old one, so a recycled row
            // reports the link of its current item.
            getConsentPartnerLinkTxt().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ConsentPartnerSubItem.ViewHolder.onLinkClick(item, view);
                }
            });

        }

        @Override
        public void unbindView(ConsentPartnerSubItem item) {
        }

        public ViewHolder(View view) {
            super(view);
            // A null view skips Butter Knife, leaving both text fields null.
            if (view != null) {
                ButterKnife.bind(this, view);
            }
        }

        public final TextView getConsentPartnerDescTxt() {
            return this.consentPartnerDescTxt;
        }

        public final TextView getConsentPartnerLinkTxt() {
            return this.consentPartnerLinkTxt;
        }
    }

    public final ConsentPartnerContent getContent() {
        return this.content;
    }

    public final void setContent(ConsentPartnerContent content) {
        this.content = content;
    }

    public final OnLinkClickListener getCallback() {
        return this.callback;
    }

    public final void setCallback(OnLinkClickListener callback) {
        this.callback = callback;
    }

    /**
     * Description and link shown by this row, read by bindView and on link taps.
     */
    public ConsentPartnerContent content;
    /**
     * Receives link taps and is invoked without a null check.
     */
    public OnLinkClickListener callback;

    @Override
    public int getLayoutRes() {
        return R.layout.item_consent_partner_content;
    }

    @Override
    public int getType() {
        // A resource id used as the view type, so content rows get a different holder type from
        // headline rows.
        return R.id.item_consent_partner_content_root;
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ConsentPartnerSubItem.ViewHolder(v);
    }

    /**
     * Headline item this row belongs to; it stays null until withParent is called.
     */
    private ConsentPartnerItem parent;

    @Override
    public ConsentPartnerItem getParent() {
        // Returns the parent set through withParent, or null if none was set.
        return this.parent;
    }

    @Override
    public ConsentPartnerSubItem withParent(ConsentPartnerItem parent) {
        // The given parent is stored, and this item is returned.
        this.parent = parent;
        return this;
    }

    public interface OnLinkClickListener {
        void onLinkClicked(String link);
    }
}
