package tv.cybedex.tucano.feature.mydevices.itemcontent;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import f8.b_2;

import java.util.List;

import l8.a_2;

/**
 * Summary row with the connected-device count and the allowed maximum. Both counts are fixed at
 * construction.
 */
public class SumUpDevicesItemContent extends a_2<SumUpDevicesItemContent, SumUpDevicesItemContent.ViewHolder> {

    private int connectedCount = 0;
    private int maxAllowed = 0;

    /**
     * The private constructor forces callers to supply both counts.
     */
    private SumUpDevicesItemContent() {
    }

    public SumUpDevicesItemContent(int connectedCount, int maxAllowed) {
        this.connectedCount = connectedCount;
        this.maxAllowed = maxAllowed;
    }

    @Override
    public int b() {
        return R.layout.item_device_info_sum_up;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public ViewHolder u(View v) {
        return new ViewHolder(v);
    }

    protected class ViewHolder extends b_2.f_2<SumUpDevicesItemContent> {
        @BindView
        TextView devicesAlreadyConnected;

        @BindView
        TextView maxDevicesAllowed;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void b(SumUpDevicesItemContent item, List<Object> payloads) {
            // The counts are shown as plain decimal strings, with no locale formatting.
            devicesAlreadyConnected.setText(item.connectedCount + "");
            maxDevicesAllowed.setText(item.maxAllowed + "");
        }

        @Override
        public void e(SumUpDevicesItemContent item) {

        }
    }
}
