/*
 * Connects a title-row holder to its layout. The constructor finds the clickable row container and
 * its title text by id and stores them in the holder, and unbind sets them back to null.
 */
package tv.cybedex.tucano.feature.vod.vodmovielist.adapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class SingleSelectionAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    private SingleSelectionAdapter.ItemViewHolder target;

    /**
     * Both lookups are required, so a layout without either id fails at construction.
     */
    public SingleSelectionAdapter$ItemViewHolder_ViewBinding(SingleSelectionAdapter.ItemViewHolder viewHolder, View view) {
        this.target = viewHolder;
        viewHolder.relativeLayout = Utils.findRequiredViewAsType(view, R.id.item_vod_movie_list_title, "field 'relativeLayout'", RelativeLayout.class);
        viewHolder.tvItemTitle = Utils.findRequiredViewAsType(view, R.id.vod_item_title, "field 'tvItemTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        SingleSelectionAdapter.ItemViewHolder viewHolder = this.target;
        // The target is cleared first, which makes a second unbind throw instead of running again.
        if (viewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            viewHolder.relativeLayout = null;
            viewHolder.tvItemTitle = null;
        }
    }
}
