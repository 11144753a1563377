/*
 * Summary row for the device list that shows how many devices are connected and the maximum
 * allowed. Both counts are fixed by the public constructor and written as plain numbers in
 * bindView. The row sets no listeners, so unbindView has nothing to undo.
 */
package tv.cybedex.tucano.feature.mydevices.itemcontent;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import com.mikepenz.fastadapter.FastAdapter;

import java.util.List;

import com.mikepenz.fastadapter.items.AbstractItem;

public class SumUpDevicesItemContent extends AbstractItem<SumUpDevicesItemContent, SumUpDevicesItemContent.ViewHolder> {

    private int connectedCount = 0;
    private int maxAllowed = 0;

    private SumUpDevicesItemContent() {
    }

    public SumUpDevicesItemContent(int connectedCount, int maxAllowed) {
        this.connectedCount = connectedCount;
        this.maxAllowed = maxAllowed;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_device_info_sum_up;
    }

    @Override
    public int getType() {
        // The view type is the literal 0 rather than an id, so this row only shares holders with
        // items whose type is also 0.
        return 0;
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    protected class ViewHolder extends FastAdapter.ViewHolder<SumUpDevicesItemContent> {
        @BindView(R.id.item_device_info_sum_up_connected_devices_textview)
        TextView devicesAlreadyConnected;

        @BindView(R.id.item_device_info_sum_up_max_devices_allowed_textview)
        TextView maxDevicesAllowed;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void bindView(SumUpDevicesItemContent item, List<Object> payloads) {
            // Appending the empty string turns the int into its decimal text. setText with a bare
            // int would instead treat it as a string resource id, so 3 must become "3".
            devicesAlreadyConnected.setText(item.connectedCount + "");
            maxDevicesAllowed.setText(item.maxAllowed + "");
        }

        @Override
        public void unbindView(SumUpDevicesItemContent item) {

        }
    }
}
