/*
 * One row in a FastAdapter list of player settings. The item is configured through chained
 * setters: a setting, a selected flag and a selection listener. Its holder shows the setting's
 * title. A selected row shows a check image on a white background, and an unselected row has a
 * light gray background and no check image. A tap on the row is forwarded to the listener.
 */
package tv.cybedex.tucano.feature.vod.player.popup;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import com.mikepenz.fastadapter.FastAdapter;

import id.PlayerSetting;

import java.util.List;

import com.mikepenz.fastadapter.items.AbstractItem;

import sd.ViewUtils;

public class PlayerSettingsItem extends AbstractItem<PlayerSettingsItem, PlayerSettingsItem.ViewHolder> {
    /**
     * Only the setter changes this flag. A tap does not toggle it, so the listener has to update
     * items and rebind them to move the selection.
     */
    private boolean selected;
    private PlayerSetting setting;

    private SettingSelectListener listener;

    public PlayerSetting getSetting() {
        return setting;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int getType() {
        // Using the row layout's id as the view type keeps these rows apart from other item types
        // in the same adapter.
        return R.id.item_player_settings;
    }

    /**
     * Each setter returns this, so an item can be built in one chained expression.
     */
    public PlayerSettingsItem setListener(SettingSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public PlayerSettingsItem setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public PlayerSettingsItem setSetting(PlayerSetting setting) {
        this.setting = setting;
        return this;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_player_settings;
    }

    protected static class ViewHolder extends FastAdapter.ViewHolder<PlayerSettingsItem> {

        @BindView(R.id.textview_player_setting)
        protected TextView settingTV;

        @BindView(R.id.imageview_player_setting_selected)
        protected ImageView isSelectedIV;

        @BindView(R.id.item_player_settings)
        protected View layout;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindView(PlayerSettingsItem item, List<Object> payloads) {
            // The click listener is set again on every bind, so a recycled holder reports the item
            // it currently shows, not an earlier one.
            itemView.setOnClickListener(view -> handleClick(item, view));

            // A setting must be set before the row is bound, because `getTitle` is called on it
            // here.
            settingTV.setText(item.setting.getTitle());
            ViewUtils.setVisible(isSelectedIV, item.selected);
            layout.setBackgroundColor(item.selected ? itemView.getResources().getColor(R.color.white) : itemView.getResources().getColor(R.color.light_gray));
        }

        /**
         * Without a listener, taps on the row do nothing.
         */
        private static void handleClick(PlayerSettingsItem item, View view) {
            if (item.listener == null) {
                return;
            }
            item.listener.onSelected(item);
        }

        @Override
        public void unbindView(PlayerSettingsItem item) {
            // Clearing the listener on unbind stops a detached row from reporting its old item.
            itemView.setOnClickListener(null);
        }
    }

    public interface SettingSelectListener {
        void onSelected(PlayerSettingsItem item);
    }

}
