/*
 * Attaches the three view fields of a player settings row holder by id, and detaches them again.
 * The constructor looks up each view in the row. `unbind` nulls the fields so the holder no longer
 * references the views.
 */
package tv.cybedex.tucano.feature.vod.player.popup;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.calvaren.R;

public class PlayerSettingsItem$ViewHolder_ViewBinding implements Unbinder {
    private PlayerSettingsItem.ViewHolder viewHolder;

    public PlayerSettingsItem$ViewHolder_ViewBinding(PlayerSettingsItem.ViewHolder viewHolder, View view) {
        this.viewHolder = viewHolder;
        // `findRequiredView` fails when the id is absent from the row. The quoted text names the
        // field in that error message.
        viewHolder.layout = butterknife.internal.Utils.findRequiredView(view, R.id.item_player_settings, "field 'layout'");
        viewHolder.settingTV = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.textview_player_setting, "field 'settingTV'", TextView.class);
        viewHolder.isSelectedIV = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.imageview_player_setting_selected, "field 'isSelectedIV'", ImageView.class);
    }

    @Override
    public void unbind() {
        PlayerSettingsItem.ViewHolder viewHolder = this.viewHolder;
        // A second `unbind` throws, because the first one already cleared the target reference.
        if (viewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.viewHolder = null;
        viewHolder.layout = null;
        viewHolder.settingTV = null;
        viewHolder.isSelectedIV = null;
    }
}
