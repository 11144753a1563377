/*
 * Assigns each view field of HorizontalViewHolder from the given item view on construction, and
 * sets them all back to null on unbind.
 */
package tv.cybedex.tucano.feature.search.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvaren.R;

public class HorizontalViewHolder_ViewBinding implements Unbinder {
  private HorizontalViewHolder target;

  /**
   * Every lookup is required: an absent id or a view of the wrong type makes
   * findRequiredViewAsType throw, naming the quoted field in the message.
   */
  public HorizontalViewHolder_ViewBinding(HorizontalViewHolder target, View view) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(view, R.id.tv_cw_vod_program_name, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(view, R.id.tv_cw_vod_description, "field 'description'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(view, R.id.pb_cw_vod_progress, "field 'progressBar'", ProgressBar.class);
    target.cover = Utils.findRequiredViewAsType(view, R.id.iv_cw_vod_cover, "field 'cover'", ImageView.class);
    target.logo = Utils.findRequiredViewAsType(view, R.id.iv_cw_vod_channel_logo, "field 'logo'", ImageView.class);
    target.ivPlay = Utils.findRequiredViewAsType(view, R.id.iv_cw_vod_play, "field 'ivPlay'", ImageView.class);
    target.ivContentLock =
        Utils.findRequiredViewAsType(view, R.id.iv_cw_vod_content_lock, "field 'ivContentLock'", ImageView.class);
  }

  @Override
  public void unbind() {
    HorizontalViewHolder target = this.target;
    // unbind works once; a second call finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is dropped before the fields are nulled, so the holder no longer references its views
    // after this.
    this.target = null;

    target.title = null;
    target.description = null;
    target.progressBar = null;
    target.cover = null;
    target.logo = null;
    target.ivPlay = null;
    target.ivContentLock = null;
  }
}
