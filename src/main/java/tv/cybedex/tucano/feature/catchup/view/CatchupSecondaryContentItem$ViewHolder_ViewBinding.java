/*
 * Connects a CatchupSecondaryContentItem.ViewHolder to its cover image, title and lock icon by id.
 * unbind clears those three fields and the stored holder, so calling it twice throws
 * IllegalStateException.
 */
package tv.cybedex.tucano.feature.catchup.view;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class CatchupSecondaryContentItem$ViewHolder_ViewBinding implements Unbinder {
  private CatchupSecondaryContentItem.ViewHolder viewHolder;

  public CatchupSecondaryContentItem$ViewHolder_ViewBinding(
      CatchupSecondaryContentItem.ViewHolder viewHolder, View source) {
    this.viewHolder = viewHolder;

    viewHolder.videoImage = Utils.findRequiredViewAsType(source, R.id.item_catch_up_video_image, "field 'videoImage'", AppCompatImageView.class);
    viewHolder.titleTextView = Utils.findRequiredViewAsType(source, R.id.item_catch_up_title_textview, "field 'titleTextView'", AppCompatTextView.class);
    // The lock icon is required as well. If the layout lacks it, construction throws instead of
    // leaving the field null, so bindView can use it without a check.
    viewHolder.contentLock = Utils.findRequiredViewAsType(source, R.id.item_catch_up_content_lock, "field 'contentLock'", ImageView.class);
  }

  @Override
  public void unbind() {
    CatchupSecondaryContentItem.ViewHolder viewHolder = this.viewHolder;
    if (viewHolder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.viewHolder = null;

    viewHolder.videoImage = null;
    viewHolder.titleTextView = null;
    viewHolder.contentLock = null;
  }
}
