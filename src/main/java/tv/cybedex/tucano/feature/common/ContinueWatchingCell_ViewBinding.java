/*
 * Binds the eight view fields of a ContinueWatchingCell to children of a source view, then clears
 * them again. The constructor looks up each child by id through the ButterKnife helper, which
 * throws when the child is missing or has the wrong type. unbind sets the same fields back to null
 * and may be called only once.
 */
package tv.cybedex.tucano.feature.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.calvaren.R;

public class ContinueWatchingCell_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and reset to null by the first unbind, so null means the bindings are
   * already cleared.
   */
  private ContinueWatchingCell target;

  public ContinueWatchingCell_ViewBinding(ContinueWatchingCell target, View source) {
    this.target = target;

    target.imageView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.item_continue_watching_imageview, "field 'imageView'", ImageView.class);
    target.titleTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.item_continue_watching_title_textview, "field 'titleTextView'", TextView.class);
    target.subtitleTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.item_continue_watching_subtitle_textview, "field 'subtitleTextView'", TextView.class);
    target.descSeparatorTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.item_continue_watching_desc_separator, "field 'descSeparatorTextView'", TextView.class);
    target.timeTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.item_continue_watching_time_textview, "field 'timeTextView'", TextView.class);
    target.ivVodType = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.item_continue_watching_vod_type, "field 'ivVodType'", ImageView.class);
    target.continueWatchingBar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.item_continue_watching_progress_bar, "field 'continueWatchingBar'", ProgressBar.class);
    target.playButton = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.item_continue_watching_play, "field 'playButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    ContinueWatchingCell target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before the views, so the holder no longer references the cell even
    // while its fields are being reset.
    this.target = null;

    target.imageView = null;
    target.titleTextView = null;
    target.subtitleTextView = null;
    target.descSeparatorTextView = null;
    target.timeTextView = null;
    target.ivVodType = null;
    target.continueWatchingBar = null;
    target.playButton = null;
  }
}
