/*
 * Links a LiveChannelsFilterContentItem row's label and value text fields to their views by id,
 * and clears them again on unbind, which may be called only once.
 */
package tv.cybedex.tucano.feature.live.livefiltercontent;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class LiveChannelsFilterContentItem$ViewHolder_ViewBinding implements Unbinder {

    private LiveChannelsFilterContentItem.ViewHolder holder;

    public LiveChannelsFilterContentItem$ViewHolder_ViewBinding(LiveChannelsFilterContentItem.ViewHolder target, View source) {
        this.holder = target;

        // Both ids must exist in the row layout and resolve to TextView, or the lookup throws with
        // a message naming the field.
        target.filterName = Utils.findRequiredViewAsType(source, R.id.item_live_filter_name, "field 'filterName'", TextView.class);
        target.filterValue = Utils.findRequiredViewAsType(source, R.id.item_live_filter_value, "field 'filterValue'", TextView.class);
    }

    @Override
    public void unbind() {
        LiveChannelsFilterContentItem.ViewHolder target = this.holder;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.holder = null;

        target.filterName = null;
        target.filterValue = null;
    }
}
