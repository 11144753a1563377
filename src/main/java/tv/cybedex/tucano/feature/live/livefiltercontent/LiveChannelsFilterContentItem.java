/*
 * Shows one live channel filter as a row with its label and value text, and reports taps on the
 * row to a FilterItemListener. The filter and listener are set through chained setters before the
 * item is handed to a FastAdapter. FastAdapter creates the holder with getViewHolder and calls
 * bindView and unbindView as the row is shown and recycled.
 */
package tv.cybedex.tucano.feature.live.livefiltercontent;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import com.mikepenz.fastadapter.FastAdapter;

import java.util.List;

import com.mikepenz.fastadapter.items.AbstractItem;

import tv.cybedex.tucano.common.model.live.LiveChannelFilter;

/**
 * List item showing a live channel filter's label and value
 */
public class LiveChannelsFilterContentItem extends AbstractItem<LiveChannelsFilterContentItem, LiveChannelsFilterContentItem.ViewHolder> {


    /**
     * Must be set before the row is tapped, since the click handler calls it without a null check.
     */
    private FilterItemListener listener;
    private LiveChannelFilter filter;


    public LiveChannelsFilterContentItem() {
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    public LiveChannelsFilterContentItem setListener(FilterItemListener listener) {
        this.listener = listener;
        return this;
    }

    public LiveChannelsFilterContentItem setFilter(LiveChannelFilter filter) {
        this.filter = filter;
        return this;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_live_list_filter;
    }

    @Override
    public int getType() {
        return R.id.item_live_list_filter;
    }

    @Override
    public String toString() {
        return filter != null ? filter.toString() : super.toString();
    }

    public LiveChannelFilter getFilter() {
        return filter;
    }

    /**
     * Static, unlike the channel row's holder, so everything it shows comes from the item passed
     * to bindView.
     */
    protected static class ViewHolder extends FastAdapter.ViewHolder<LiveChannelsFilterContentItem> {

        @BindView(R.id.item_live_filter_name)
        public
        TextView filterName;

        @BindView(R.id.item_live_filter_value)
        public
        TextView filterValue;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }


        /*
         * Click Handlers
         */

        private static void handleItemClick(LiveChannelsFilterContentItem item, View v) {
            item.listener.onItemClick(item);
        }


        @Override
        public void bindView(final LiveChannelsFilterContentItem item, List<Object> payloads) {

            // With no filter, neither the text nor the click listener is set for the row.
            if (item.filter != null) {

                filterName.setText(item.filter.getLabel());
                filterValue.setText(item.filter.getValue());

                // Click
                itemView.setOnClickListener(v -> handleItemClick(item, v));
            }
        }

        @Override
        public void unbindView(LiveChannelsFilterContentItem item) {
            // Clearing the listener keeps a recycled row from reporting taps for the item it used
            // to show.
            itemView.setOnClickListener(null);
        }
    }

    public interface FilterItemListener {
        void onItemClick(LiveChannelsFilterContentItem item);
    }

}
