/*
 * Connects the fragment's view fields to views found by id under the given root, and disconnects
 * them again. The constructor assigns each field and fails when a required view is missing or has
 * the wrong type. unbind nulls every field, and any call after the first throws.
 */
package tv.cybedex.tucano.feature.catchup;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class CatchupHomeSubFragment_ViewBinding implements Unbinder {
  private CatchupHomeSubFragment target;

  public CatchupHomeSubFragment_ViewBinding(CatchupHomeSubFragment target, View source) {
    this.target = target;

    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.catch_up_home_sub_fragment_title_textView, "field 'titleTextView'", AppCompatTextView.class);
    target.subTitleTextView = Utils.findRequiredViewAsType(source, R.id.catch_up_home_sub_fragment_subtitle_textView, "field 'subTitleTextView'", AppCompatTextView.class);
    target.remainingTimeTextView = Utils.findRequiredViewAsType(source, R.id.catch_up_home_sub_fragment_remaining_textView, "field 'remainingTimeTextView'", AppCompatTextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.catch_up_home_sub_fragment_imageview, "field 'imageView'", ImageView.class);
    target.bottomGradient = Utils.findRequiredView(source, R.id.catch_up_bottom_gradient, "field 'bottomGradient'");
  }

  @Override
  public void unbind() {
    CatchupHomeSubFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind hit the IllegalStateException above.
    this.target = null;

    target.titleTextView = null;
    target.subTitleTextView = null;
    target.remainingTimeTextView = null;
    target.imageView = null;
    target.bottomGradient = null;
  }
}
