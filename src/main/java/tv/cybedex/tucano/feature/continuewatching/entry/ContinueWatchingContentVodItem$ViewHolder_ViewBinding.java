/*
 * Connects the seven ButterKnife-annotated fields of ContinueWatchingContentVodItem.ViewHolder to
 * children of the item view. ButterKnife.bind in that holder's constructor finds this class by its
 * name. Each lookup throws at bind time if the layout lacks the id or the view has another type,
 * so the layout and the annotations must stay in step. unbind nulls the same seven fields once; a
 * repeated call throws.
 */
package tv.cybedex.tucano.feature.continuewatching.entry;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public final class ContinueWatchingContentVodItem$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the view holder until unbind; afterwards it is null.
   */
  private ContinueWatchingContentVodItem.ViewHolder target;

  public ContinueWatchingContentVodItem$ViewHolder_ViewBinding(ContinueWatchingContentVodItem.ViewHolder target,
      View source) {
    this.target = target;

    target.coverIV = Utils.findRequiredViewAsType(source, R.id.iv_cw_vod_cover, "field 'coverIV'", ImageView.class);
    target.playIV = Utils.findRequiredViewAsType(source, R.id.iv_cw_vod_play, "field 'playIV'", ImageView.class);
    target.programName = Utils.findRequiredViewAsType(source, R.id.tv_cw_vod_program_name, "field 'programName'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.tv_cw_vod_description, "field 'description'", TextView.class);
    target.durationTime = Utils.findRequiredViewAsType(source, R.id.tv_cw_vod_program_duration, "field 'durationTime'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pb_cw_vod_progress, "field 'progressBar'", ProgressBar.class);
    target.vodTypeIV = Utils.findRequiredViewAsType(source, R.id.iv_cw_vod_type, "field 'vodTypeIV'", ImageView.class);
  }

  @Override
  public void unbind() {
    ContinueWatchingContentVodItem.ViewHolder target = this.target;
    // Guards against double unbind, because target becomes null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coverIV = null;
    target.playIV = null;
    target.programName = null;
    target.description = null;
    target.durationTime = null;
    target.progressBar = null;
    target.vodTypeIV = null;
  }
}
