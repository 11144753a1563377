package tv.cybedex.tucano.feature.continuewatching.entry;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

/**
 * Looks up the same cover id that the VOD item layout uses. The holder has no field to keep the
 * result.
 */
public final class ContinueWatchingContentCatchupItem$ViewHolder_ViewBinding implements Unbinder {
  public ContinueWatchingContentCatchupItem$ViewHolder_ViewBinding(ContinueWatchingContentCatchupItem$ViewHolder target,
      View view) {
    Utils.findRequiredViewAsType(view, R.id.iv_cw_vod_cover, "field 'coverIV'", ImageView.class);
    // The holder has no field to receive the bound view
    throw new NullPointerException();
  }

  @Override
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
