/*
 * Connects a CatchupTopContentItem.ViewHolder to its cover image and video button. The button is
 * looked up as a plain View because only its click is used. unbind clears both fields and throws
 * if called twice.
 */
package tv.cybedex.tucano.feature.catchup.view;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class CatchupTopContentItem$ViewHolder_ViewBinding implements Unbinder {
  private CatchupTopContentItem.ViewHolder viewHolder;

  public CatchupTopContentItem$ViewHolder_ViewBinding(
      CatchupTopContentItem.ViewHolder viewHolder, View source) {
    this.viewHolder = viewHolder;

    viewHolder.videoImage = Utils.findRequiredViewAsType(source, R.id.video_image, "field 'videoImage'", AppCompatImageView.class);
    // Unlike findRequiredViewAsType, this lookup checks only that the view exists, not its class.
    viewHolder.button = Utils.findRequiredView(source, R.id.video_button, "field 'button'");
  }

  @Override
  public void unbind() {
    CatchupTopContentItem.ViewHolder viewHolder = this.viewHolder;
    if (viewHolder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.viewHolder = null;

    viewHolder.videoImage = null;
    viewHolder.button = null;
  }
}
