/*
 * Binds only the cover image of a catch-up item's view holder and clears it on unbind. The lookup
 * throws when the view has no such child or the child is not an ImageView. A second unbind throws
 * because target is already null.
 */
package tv.cybedex.tucano.feature.continuewatching.entry;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

/**
 * Looks up the same cover id that the VOD item layout uses, and clears it on unbind.
 */
public final class ContinueWatchingContentCatchupItem$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind.
   */
  private ContinueWatchingContentCatchupItem.ViewHolder target;

  public ContinueWatchingContentCatchupItem$ViewHolder_ViewBinding(ContinueWatchingContentCatchupItem.ViewHolder target,
      View view) {
    this.target = target;
    target.coverIV = Utils.findRequiredViewAsType(view, R.id.iv_cw_vod_cover, "field 'coverIV'", ImageView.class);
  }

  @Override
  public void unbind() {
    ContinueWatchingContentCatchupItem.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coverIV = null;
  }
}
