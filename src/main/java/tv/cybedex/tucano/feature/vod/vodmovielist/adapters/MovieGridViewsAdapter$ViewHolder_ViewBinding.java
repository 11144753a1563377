/*
 * Connects a grid item's holder to its layout. The constructor looks up the progress bar,
 * background image, title, type icon and lock icon by id and stores each one, typed, in the
 * holder's fields, and unbind releases them again.
 */
package tv.cybedex.tucano.feature.vod.vodmovielist.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class MovieGridViewsAdapter$ViewHolder_ViewBinding implements Unbinder {
    private MovieGridViewsAdapter.ViewHolder target;

    /**
     * Every lookup is required, so a layout that lacks one of these ids fails here with the quoted
     * field name in the error, instead of leaving that field null.
     */
    public MovieGridViewsAdapter$ViewHolder_ViewBinding(MovieGridViewsAdapter.ViewHolder viewHolder, View view) {
        this.target = viewHolder;
        viewHolder.prItemProgress = Utils.findRequiredViewAsType(view, R.id.item_progress, "field 'prItemProgress'", ProgressBar.class);
        viewHolder.ivItemBackground = Utils.findRequiredViewAsType(view, R.id.item_imageview, "field 'ivItemBackground'", ImageView.class);
        viewHolder.title = Utils.findRequiredViewAsType(view, R.id.item_title, "field 'title'", TextView.class);
        viewHolder.ivVodType = Utils.findRequiredViewAsType(view, R.id.item_vod_type, "field 'ivVodType'", ImageView.class);
        viewHolder.ivContentLock = Utils.findRequiredViewAsType(view, R.id.item_content_lock, "field 'ivContentLock'", ImageView.class);
    }

    @Override
    public void unbind() {
        MovieGridViewsAdapter.ViewHolder viewHolder = this.target;
        // The target is cleared before the fields are, so a second unbind finds null and throws
        // rather than running twice.
        if (viewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            viewHolder.prItemProgress = null;
            viewHolder.ivItemBackground = null;
            viewHolder.title = null;
            viewHolder.ivVodType = null;
            viewHolder.ivContentLock = null;
        }
    }
}
