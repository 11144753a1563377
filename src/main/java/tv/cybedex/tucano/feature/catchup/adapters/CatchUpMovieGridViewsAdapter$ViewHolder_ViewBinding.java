/*
 * Connects a CatchUpMovieGridViewsAdapter.ViewHolder to the views in its row layout. The
 * constructor looks up the title, cover image and channel logo by id and stores them in the
 * holder's fields. unbind releases those fields, and a second unbind throws.
 */
package tv.cybedex.tucano.feature.catchup.adapters;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class CatchUpMovieGridViewsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CatchUpMovieGridViewsAdapter.ViewHolder viewHolder;

  public CatchUpMovieGridViewsAdapter$ViewHolder_ViewBinding(CatchUpMovieGridViewsAdapter.ViewHolder viewHolder,
      View source) {
    this.viewHolder = viewHolder;

    // Each lookup throws IllegalStateException, naming the field, if source has no view with that
    // id or the view is of another type.
    viewHolder.titleTextview = Utils.findRequiredViewAsType(source, R.id.item_catch_up_title_textview, "field 'titleTextview'", AppCompatTextView.class);
    viewHolder.imageview = Utils.findRequiredViewAsType(source, R.id.item_catch_up_video_image, "field 'imageview'", ImageView.class);
    viewHolder.channelLogo = Utils.findRequiredViewAsType(source, R.id.item_catch_up_channel_logo, "field 'channelLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    CatchUpMovieGridViewsAdapter.ViewHolder viewHolder = this.viewHolder;
    if (viewHolder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.viewHolder = null;

    viewHolder.titleTextview = null;
    viewHolder.imageview = null;
    viewHolder.channelLogo = null;
  }
}
