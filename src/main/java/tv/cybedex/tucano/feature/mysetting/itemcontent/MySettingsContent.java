/*
 * One row of a settings list that shows a device's id and name. setDevice must be called before
 * the row is bound. setListener decides both who hears taps and whether the row shows its arrow.
 * The nested holder fills the two text views from the device and attaches a click handler in
 * bindView. It removes that handler in unbindView, so a recycled view never reports the wrong
 * item.
 */
package tv.cybedex.tucano.feature.mysetting.itemcontent;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import java.util.List;

import com.mikepenz.fastadapter.items.AbstractItem;

import sd.ViewUtils;

public class MySettingsContent extends AbstractItem<MySettingsContent, MySettingsContent.ViewHolder> {


    /**
     * Read without a null check in bindView, so it must be set before the row is drawn.
     */
    private DeviceInfo device;

    public boolean isClickable() {
        return clickable;
    }

    private OnContentClickListener listener = null;

    /**
     * Derived only in setListener: true exactly when a non-null listener was given.
     */
    private boolean clickable = false;

    /**
     * Passing null both removes the listener and marks the row as not clickable.
     */
    public MySettingsContent setListener(OnContentClickListener listener) {
        this.listener = listener;
        clickable = listener != null;
        return this;
    }




    public MySettingsContent setDevice(DeviceInfo device) {
        this.device = device;
        return this;
    }




    @Override
    public int getLayoutRes() {
        return R.layout.item_my_settings_content;
    }

    @Override
    public int getType() {
        return R.id.item_my_settings_content;
    }

    @Override
    public MySettingsContent.ViewHolder getViewHolder(View view) {
        return new MySettingsContent.ViewHolder(view);
    }

    public DeviceInfo getDevice(){
        return device;
    }


    public interface OnContentClickListener {
        void onContentClick(MySettingsContent mySettingsContent);
    }




    protected static class ViewHolder extends com.mikepenz.fastadapter.FastAdapter.ViewHolder<MySettingsContent> {

        @BindView(R.id.tv_settings)
        protected TextView tvDeviceId;

        @BindView(R.id.tv_settings_option)
        protected TextView tvDeviceName;

        @BindView(R.id.tv_settings_arrow)
        protected AppCompatImageView tvSettingArrow;



        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Without a listener the tap is ignored, though the view still receives a click handler.
         */
        private static void onItemClicked(MySettingsContent content, View view) {
            if (content.listener == null) return;


            content.listener.onContentClick(content);
        }

        @Override
        public void bindView(MySettingsContent item, List<Object> payloads) {

            // The device id and name come from the item's DeviceInfo each time the row is bound.
            tvDeviceId.setText(item.getDevice().getDeviceId());
            tvDeviceName.setText(item.getDevice().getDeviceName());
            // The arrow follows the clickable flag, with View.INVISIBLE passed for the hidden
            // case.
            ViewUtils.setVisibility(tvSettingArrow,item.isClickable(), View.INVISIBLE);
            itemView.setOnClickListener(v -> onItemClicked(item, v));


        }

        @Override
        public void unbindView(MySettingsContent item) {
            // Clears the handler so a recycled view does not call back with the item it used to
            // show.
            itemView.setOnClickListener(null);

        }
    }
}
