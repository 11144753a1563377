/*
 * Expandable FastAdapter row for one consent partner, whose children are ConsentPartnerSubItem
 * rows. The headline shows the partner's title, a checkbox for its consent state, and an arrow
 * turned 180 degrees when the row is expanded. Checkbox changes reach OnConsentChangeListener with
 * the partner key read from the checkbox tag, the stored enabled value and the new value. Tapping
 * the row runs animateExpand, and setData and setCallback must be called before binding, since
 * both are used without checks.
 */
package tv.cybedex.tucano.feature.gdprconsentscreen.holder;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;

import java.util.Collection;
import java.util.List;

import com.mikepenz.fastadapter.listeners.OnClickListener;

import tv.cybedex.tucano.common.restservice.pojo.user.gdpr.ConsentPartnerHeadline;

public final class ConsentPartnerItem extends com.mikepenz.fastadapter.expandable.items.AbstractExpandableItem<ConsentPartnerItem, ConsentPartnerItem.ViewHolder, ConsentPartnerSubItem> {

    public static final class ViewHolder extends FastAdapter.ViewHolder<ConsentPartnerItem> {

        @BindView(R.id.txt_v_partner_name)
        public TextView partnerNameTxt;

        @BindView(R.id.chk_box_switch_state)
        public CheckBox chkBoxSwitchState;

        @BindView(R.id.img_v_expand_content)
        public ImageView expandContentImgV;

        /**
         * String.valueOf turns a missing tag into the text "null". currentValue comes from the
         * data's isEnabled rather than from the box, and the data object is not updated here.
         */
        private static final void onCheckedChanged(
                ConsentPartnerItem item,
                CompoundButton button,
                boolean isChecked) {

             item.getCallback().onConsentChanged(String.valueOf(button != null ? button.getTag() : null),
                    item.getData().isEnabled(), isChecked);
        }

        @Override
        public void bindView(ConsentPartnerItem item, List<Object> list) {
            getPartnerNameTxt().setText(item.getData().getTitle());
            CheckBox checkBox = this.getChkBoxSwitchState();
            // The listener is detached before setChecked, so restoring the stored value on a
            // recycled row does not report a consent change for the new item.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setTag(item.getData().getKey());
            checkBox.setChecked(item.getData().isEnabled());
            // A partner whose getBlockedOn is true gets a disabled checkbox that the user cannot
            // toggle.
            checkBox.setEnabled(!item.getData().getBlockedOn());
            checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                onCheckedChanged(item, compoundButton, isChecked);
            });

            // The arrow rotation is set directly, without animation, so a recycled view matches
            // this item's state: 180 when expanded, 0 when collapsed.
            if(item.isExpanded()) {
                getExpandContentImgV().setRotation(180);
            } else {
                getExpandContentImgV().setRotation(0);
            }
        }

        @Override
        public void unbindView(ConsentPartnerItem item) {
            // Cancels any arrow rotation still running from a tap, so it does not finish on a view
            // that has been reused for another item.
            getExpandContentImgV().animate().cancel();
            getExpandContentImgV().clearAnimation();
        }

        public ViewHolder(View view) {
            super(view);
            // A null view skips Butter Knife, leaving all three fields null.
            if(view != null) {
                ButterKnife.bind(this, view);
            }
        }

        public final TextView getPartnerNameTxt() {
            return this.partnerNameTxt;
        }


        public final CheckBox getChkBoxSwitchState() {
            return this.chkBoxSwitchState;
        }


        public final ImageView getExpandContentImgV() {
            return this.expandContentImgV;
        }
    }

    /**
     * Only rows with children react. When isExpanded() is false, the divider shows and the arrow turns to
     * 0. Otherwise the divider is hidden and the arrow turns to 180. The layout must contain
     * view_divider, since it is used without a null check.
     */
    private static final boolean animateExpand(View vItem, IAdapter adapter, ConsentPartnerItem item, int position) {
        // getSubItems is dereferenced directly, so the sub-item collection must not be null,
        // although it may be empty.
        Collection<?> childrens = item.getSubItems();
        if (!childrens.isEmpty()) {
            if (vItem != null) {
                ViewPropertyAnimator rotation;
                if (!item.isExpanded()) {
                    vItem.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
                    View icon = vItem.findViewById(R.id.img_v_expand_content);
                    // Each early return still yields true, so the tap counts as handled even when
                    // no rotation starts.
                    if (icon == null) {
                        return true;
                    }
                    ViewPropertyAnimator iconAnimator = icon.animate();
                    if (iconAnimator == null) {
                        return true;
                    }
                    rotation = iconAnimator.rotation(0.0F);
                    if (rotation == null) {
                        return true;
                    }
                } else {
                    vItem.findViewById(R.id.view_divider).setVisibility(View.GONE);
                    View icon = vItem.findViewById(R.id.img_v_expand_content);
                    if (icon == null) {
                        return true;
                    }
                    ViewPropertyAnimator iconAnimator = icon.animate();
                    if (iconAnimator == null) {
                        return true;
                    }
                    rotation = iconAnimator.rotation(180.0F);
                    if (rotation == null) {
                        return true;
                    }
                }
                rotation.start();
            }
        }
        // Every path returns true, so all row taps go back to FastAdapter as handled.
        return true;
    }


    public final ConsentPartnerHeadline getData() {
        return this.data;
    }

    public final void setData(ConsentPartnerHeadline data) {
        this.data = data;
    }

    public final OnConsentChangeListener getCallback() {
        return this.callback;
    }

    public final void setCallback(OnConsentChangeListener callback) {
        this.callback = callback;
    }

    /**
     * Partner record behind this row, read by bindView and by the checkbox handler.
     */
    public ConsentPartnerHeadline data;
    /**
     * Receives checkbox changes and is invoked without a null check.
     */
    public OnConsentChangeListener callback;

    @Override
    public int getLayoutRes() {
        return R.layout.item_consent_partner_headline;
    }

    @Override
    public OnClickListener<ConsentPartnerItem> getOnItemClickListener() {
        // The view passed in is the tapped row, which animateExpand searches for the divider and
        // the arrow.
        return (view, adapter, item, position) -> {
            return ConsentPartnerItem.animateExpand(view, adapter, item, position);
        };
    }

    @Override
    public int getType() {
        // A resource id serves as the view type, which keeps headline rows apart from content
        // rows, since those use their own root id.
        return R.id.item_consent_partner_headline_root;
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ConsentPartnerItem.ViewHolder(v);
    }

    public interface OnConsentChangeListener {
        void onConsentChanged(String partnerKey, boolean currentValue, boolean newValue);
    }
}
