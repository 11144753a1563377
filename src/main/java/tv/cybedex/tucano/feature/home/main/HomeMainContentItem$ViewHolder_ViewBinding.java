/*
 * Finds the video image and button views in a list item's layout and stores them in the given view
 * holder, failing if either is missing or has the wrong type; unbind clears both fields.
 */
package tv.cybedex.tucano.feature.home.main;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvaren.R;

public class HomeMainContentItem$ViewHolder_ViewBinding implements Unbinder {
  private HomeMainContentItem.ViewHolder target;

  public HomeMainContentItem$ViewHolder_ViewBinding(HomeMainContentItem.ViewHolder target,
      View source) {
    this.target = target;

    target.videoImage = Utils.findRequiredViewAsType(source, R.id.video_image, "field 'videoImage'", AppCompatImageView.class);
    target.button = Utils.findRequiredView(source, R.id.video_button, "field 'button'");
  }

  @Override
  public void unbind() {
    HomeMainContentItem.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared one
    // time only.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoImage = null;
    target.button = null;
  }
}
