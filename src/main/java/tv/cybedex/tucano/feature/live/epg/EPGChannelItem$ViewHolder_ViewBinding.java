/*
 * Copies the seven views of an EPG channel row from an inflated view into the view holder's
 * fields, and sets them back to null on unbind.
 */
package tv.cybedex.tucano.feature.live.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvaren.R;

public class EPGChannelItem$ViewHolder_ViewBinding implements Unbinder {
    private EPGChannelItem.ViewHolder target;

    /**
     * Each view is looked up as required, so a layout missing one of these ids, or using another
     * view type for it, fails here.
     */
    public EPGChannelItem$ViewHolder_ViewBinding(EPGChannelItem.ViewHolder target, View source) {
        this.target = target;

        target.header = Utils.findRequiredViewAsType(source, R.id.item_epg_channel_header, "field 'header'", ImageView.class);
        target.contentLock = Utils.findRequiredViewAsType(source, R.id.item_epg_channel_header_content_lock, "field 'contentLock'", ImageView.class);
        target.ftaFlag = Utils.findRequiredViewAsType(source, R.id.item_epg_channel_header_content_fta, "field 'ftaFlag'", ImageView.class);
        target.moreActions = Utils.findRequiredViewAsType(source, R.id.item_epg_channel_header_more_actions, "field 'moreActions'", ImageView.class);
        target.favourite = Utils.findRequiredViewAsType(source, R.id.item_epg_channel_header_favourite, "field 'favourite'", ImageView.class);
        target.content = Utils.findRequiredViewAsType(source, R.id.item_epg_channel_content, "field 'content'", RecyclerView.class);
        target.noContent = Utils.findRequiredViewAsType(source, R.id.item_epg_channel_no_content, "field 'noContent'", TextView.class);
    }

    @Override
    public void unbind() {
        EPGChannelItem.ViewHolder target = this.target;
        // A second unbind throws, because the first one clears the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The stored target is cleared first; after that, the local copy is used to null every
        // bound field.
        this.target = null;

        target.header = null;
        target.contentLock = null;
        target.ftaFlag = null;
        target.moreActions = null;
        target.favourite = null;
        target.content = null;
        target.noContent = null;
    }
}
