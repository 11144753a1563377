/*
 * Defines one selectable sub-filter row in a FastAdapter list. The owner chains `setFilter`,
 * `setSelected` and `setListener`, then hands the item to an adapter. That adapter inflates
 * `item_language` and calls `bindView`. `bindView` shows the filter's `toString()`, colours it by
 * the selected flag, and sends a row tap to the listener with the item itself.
 */
package tv.cybedex.tucano.feature.live;

import android.content.res.Resources;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

import tv.cybedex.tucano.common.model.live.SubFilter;

public class SubFiltersContentItem extends AbstractItem<SubFiltersContentItem, SubFiltersContentItem.ViewHolder> {

    private Listener listener;
    private SubFilter filter;
    /**
     * This is set once by the owner and only read afterwards. `isSelected` reports it to
     * FastAdapter, and `bindView` uses it to pick the title colour.
     */
    private boolean selected;

    public SubFilter getFilter() {
        return filter;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    public SubFiltersContentItem setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public SubFiltersContentItem setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public SubFiltersContentItem setFilter(SubFilter filter) {
        this.filter = filter;
        return this;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_language;
    }

    @Override
    public int getType() {
        // The title view's id serves as this item kind's type key, so FastAdapter reuses holders
        // only among rows of this class.
        return R.id.item_language_title;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    protected static class ViewHolder extends FastAdapter.ViewHolder<SubFiltersContentItem> {
        @BindView(R.id.item_language_title)
        protected AppCompatTextView titleView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindView(SubFiltersContentItem item, List<Object> payloads) {
            // If there is no filter, the bind is skipped entirely. A recycled row then keeps the
            // text, colour and click listener from its previous item.
            if (item.filter == null) {
                return;
            }

            Resources r = titleView.getContext().getResources();
            titleView.setText(item.filter.toString());

            // Example: the selected item's title is drawn in `colorPrimary`, and every other row
            // in `primary_1_color`.
            titleView.setTextColor(r.getColor(item.selected ? R.color.colorPrimary : R.color.primary_1_color));

            itemView.setOnClickListener(view -> onItemClick(item, view));
        }

        @Override
        public void unbindView(SubFiltersContentItem item) {
            itemView.setOnClickListener(null);
        }

        private static void onItemClick(SubFiltersContentItem item, View view) {
            // An item without a listener ignores taps instead of failing.
            if (item.listener == null) {
                return;
            }
            item.listener.onItemClick(item);
        }
    }

    public interface Listener {
        void onItemClick(SubFiltersContentItem source);
    }
}
