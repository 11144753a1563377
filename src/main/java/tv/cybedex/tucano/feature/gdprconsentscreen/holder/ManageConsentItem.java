/*
 * Shows one consent section as a row in a FastAdapter list, with a headline, a body text and a
 * nested list of partner rows. The item holds the ManageConsentSection and its own partner
 * adapter, and the ViewHolder reads both when the outer list binds it. Binding fills the two text
 * views from the section and makes sure the partner adapter has an ExpandableExtension. It then
 * attaches that adapter to the nested RecyclerView, loaded with the section's partner list.
 */
package tv.cybedex.tucano.feature.gdprconsentscreen.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import com.mikepenz.fastadapter.FastAdapter;

import kotlin.jvm.internal.Intrinsics;

import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

import tv.cybedex.tucano.common.restservice.pojo.user.gdpr.ManageConsentSection;

public final class ManageConsentItem extends AbstractItem<ManageConsentItem, ManageConsentItem.ViewHolder> {
    /**
     * Owned by the item rather than the holder, so the partner rows and the extension added in
     * bindView stay with this section when holders are recycled between items.
     */
    private final com.mikepenz.fastadapter.commons.adapters.FastItemAdapter<ConsentPartnerItem> partnerAdapter = new com.mikepenz.fastadapter.commons.adapters.FastItemAdapter<>();
    public ManageConsentSection data;

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * Callers must set data through setData or withData before binding. When data is null, the
     * call goes to Intrinsics.throwUninitializedPropertyAccessException("data").
     */
    public final ManageConsentSection getData() {
        ManageConsentSection manageConsentSection = this.data;
        if (manageConsentSection != null) {
            return manageConsentSection;
        }
        Intrinsics.throwUninitializedPropertyAccessException("data");
        return null;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_manage_consent;
    }

    @Override
    public int getType() {
        // FastAdapter uses this value to tell this kind of row apart; it is the id of the layout's
        // root view.
        return R.id.root_item_manage_consent;
    }

    public final void setData(ManageConsentSection manageConsentSection) {
        this.data = manageConsentSection;
    }

    /**
     * Returns the same item, so a caller can create and fill it in one expression.
     */
    public final ManageConsentItem withData(ManageConsentSection manageConsentSection) {
        setData(manageConsentSection);
        return this;
    }

    public static final class ViewHolder extends FastAdapter.ViewHolder<ManageConsentItem> {
        @BindView(R.id.txt_v_manage_consent_content)
        public TextView manageConsentContentTxt;
        @BindView(R.id.txt_v_manage_consent_headline)
        public TextView manageConsentHeadlineTxt;
        @BindView(R.id.recycler_v_manage_consent)
        public RecyclerView manageConsentList;

        /**
         * When the view is null, no fields are bound, and each getter below then reaches its Intrinsics.throwUninitializedPropertyAccessException
         * call.
         */
        public ViewHolder(View view) {
            super(view);
            if (view != null) {
                // Resolves to ManageConsentItem$ViewHolder_ViewBinding, which fills the three
                // public fields below.
                ButterKnife.bind(this, view);
            }
        }

        /**
         * Sets a fresh LinearLayoutManager on every bind, and replaces the partner adapter's items
         * with the given list rather than appending to them.
         */
        private final void setupPartnerList(ManageConsentItem item, List<ConsentPartnerItem> list) {
            this.getManageConsentList().setLayoutManager(new LinearLayoutManager(this.getManageConsentList().getContext()));
            this.getManageConsentList().setAdapter(item.partnerAdapter);
            item.partnerAdapter.set(list);
        }

        @Override
        public void bindView(ManageConsentItem manageConsentItem, List<Object> list) {
            this.getManageConsentHeadlineTxt().setText(manageConsentItem.getData().getHeadline());
            this.getManageConsentContentTxt().setText(manageConsentItem.getData().getContent());
            // Bind can run many times for one item. The lookup makes sure only one ExpandableExtension is ever
            // added to that item's adapter.
            if (manageConsentItem.partnerAdapter.getExtension(com.mikepenz.fastadapter.expandable.ExpandableExtension.class) == null) {
                manageConsentItem.partnerAdapter.addExtension(new com.mikepenz.fastadapter.expandable.ExpandableExtension<>());
            }
            // The partner list comes straight from the section, so a section without partners
            // leaves the nested list empty.
            this.setupPartnerList(manageConsentItem, manageConsentItem.getData().getPartnerList());
        }

        public final TextView getManageConsentContentTxt() {
            TextView textView = this.manageConsentContentTxt;
            if (textView != null) {
                return textView;
            }
            Intrinsics.throwUninitializedPropertyAccessException("manageConsentContentTxt");
            return null;
        }

        public final TextView getManageConsentHeadlineTxt() {
            TextView textView = this.manageConsentHeadlineTxt;
            if (textView != null) {
                return textView;
            }
            Intrinsics.throwUninitializedPropertyAccessException("manageConsentHeadlineTxt");
            return null;
        }

        public final RecyclerView getManageConsentList() {
            RecyclerView recyclerView = this.manageConsentList;
            if (recyclerView != null) {
                return recyclerView;
            }
            Intrinsics.throwUninitializedPropertyAccessException("manageConsentList");
            return null;
        }

        /**
         * Nothing is released here; the nested list keeps its adapter until the next bind sets one
         * again.
         */
        @Override
        public void unbindView(ManageConsentItem manageConsentItem) {
        }
    }
}
