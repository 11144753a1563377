/*
 * Shows one connected device in a FastAdapter list: its name, or its type when the name is null,
 * and its last login time as text. The item holds a DeviceItem and an ItemActionListener, both set
 * through the chained with methods. Each bind sets click handlers that forward a row tap or a
 * delete tap to the listener, and unbindView removes them again.
 */
package tv.cybedex.tucano.feature.mydevices.itemcontent;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import com.mikepenz.fastadapter.FastAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.mikepenz.fastadapter.items.AbstractItem;

import sd.LocaleUtils;

import tv.cybedex.tucano.TucanoApplication;
import tv.cybedex.tucano.common.restservice.pojo.user.casavailabledevice.DeviceItem;
import logging.Logger;

public class MyDevicesItemContent extends AbstractItem<MyDevicesItemContent, MyDevicesItemContent.ViewHolder> {

    /**
     * This is read without a null check when a row or its delete icon is clicked, so withListener
     * must be called before the list accepts clicks.
     */
    private ItemActionListener listener;
    private DeviceItem device;

    @Override
    public MyDevicesItemContent.ViewHolder getViewHolder(View v) {
        return new MyDevicesItemContent.ViewHolder(v);
    }

    public MyDevicesItemContent withListener(ItemActionListener listener) {
        this.listener = listener;
        return this;
    }

    public MyDevicesItemContent withDevice(DeviceItem device) {
        this.device = device;
        return this;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_my_devices_content;
    }

    @Override
    public int getType() {
        return R.id.item_my_devices_content;
    }

    public DeviceItem getDevice() {
        return device;
    }

    protected class ViewHolder extends FastAdapter.ViewHolder<MyDevicesItemContent> {

        @BindView(R.id.tv_device_name)
        TextView tvDeviceName;

        @BindView(R.id.tv_device_subname)
        TextView tvDeviceSubName;

        @BindView(R.id.my_device_delete)
        ImageView ivDelete;

        /**
         * The format is built once per holder, with the locale taken from the configured default
         * language, instead of on every bind.
         */
        private SimpleDateFormat dateFormat = null;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            dateFormat = new SimpleDateFormat("dd/MM/yyyy, HH:mm",
                    LocaleUtils.toLocale(TucanoApplication.getAppComponent().getConfig()
                            .getEnvironment()
                            .getDefaultLanguage()));
        }

        @Override
        public void bindView(MyDevicesItemContent item, List<Object> list) {
            // The device name is shown if present; otherwise the device type is shown.
            tvDeviceName.setText(item.device.getName() != null ? item.device.getName() : item.getDevice().getType());
            // last login date is given in seconds
            final Date date = new Date(item.device.getLastLoginDate() * 1000L);
            // If formatting throws, the row shows "???" in place of the time and logs the
            // exception, so the bind still completes.
            try {
                tvDeviceSubName.setText(String.format(itemView.getContext().getString(R.string.last_connection), dateFormat.format(date)));
            } catch (Exception e) {
                tvDeviceSubName.setText(String.format(itemView.getContext().getString(R.string.last_connection), "???"));
                Logger.error(e);
            }

            ivDelete.setOnClickListener(v -> onDeleteClicked(item, v));
            itemView.setOnClickListener(v -> onItemClicked(item, v));
        }

        private void onDeleteClicked(MyDevicesItemContent item, View v) {
            // listener here is the field of the item that created this holder, not of the item
            // passed in, because ViewHolder is an inner class.
            listener.onDeleteClick(item);
        }

        private void onItemClicked(MyDevicesItemContent item, View v) {
            listener.onItemClick(item);
        }

        @Override
        public void unbindView(MyDevicesItemContent item) {
            // Both handlers capture the bound item, so clearing them drops that reference when the
            // row is recycled.
            ivDelete.setOnClickListener(null);
            itemView.setOnClickListener(null);
        }
    }

    public interface ItemActionListener {
        void onDeleteClick(MyDevicesItemContent item);

        void onItemClick(MyDevicesItemContent item);
    }
}
