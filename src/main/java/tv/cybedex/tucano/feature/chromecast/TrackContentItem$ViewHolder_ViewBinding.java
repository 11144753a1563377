/*
 * Looks up the holder's title view by id and throws when it is missing or is not an
 * AppCompatTextView. unbind clears that view once and throws on any later call.
 */
package tv.cybedex.tucano.feature.chromecast;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class TrackContentItem$ViewHolder_ViewBinding implements Unbinder {
  private TrackContentItem$ViewHolder target;

  public TrackContentItem$ViewHolder_ViewBinding(TrackContentItem$ViewHolder target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.item_track_title, "field 'titleView'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    TrackContentItem$ViewHolder target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
  }
}
