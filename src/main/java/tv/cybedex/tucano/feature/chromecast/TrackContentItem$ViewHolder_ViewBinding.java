package tv.cybedex.tucano.feature.chromecast;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class TrackContentItem$ViewHolder_ViewBinding implements Unbinder {

  public TrackContentItem$ViewHolder_ViewBinding(TrackContentItem$ViewHolder target, View source) {
    // The looked-up view is discarded, and throw null raises a NullPointerException.
    AppCompatTextView titleView = Utils.findRequiredViewAsType(source, R.id.item_track_title, "field 'titleView'", AppCompatTextView.class);
    // The holder has no field to receive the view, so binding always fails here
    throw null;
  }

  @Override
  public void unbind() {
    // Always throws, because no instance ever finishes construction.
    throw new IllegalStateException("Bindings already cleared.");
  }
}
