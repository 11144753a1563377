/*
 * Fills the title text view of a SubFiltersContentItem.ViewHolder from the inflated row, and nulls
 * it again in `unbind`. A second `unbind` call throws.
 */
package tv.cybedex.tucano.feature.live;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class SubFiltersContentItem$ViewHolder_ViewBinding implements Unbinder {
  private SubFiltersContentItem.ViewHolder target;

  public SubFiltersContentItem$ViewHolder_ViewBinding(SubFiltersContentItem.ViewHolder target,
      View source) {
    this.target = target;

    // This throws if the row has no view with this id, or if that view is not an
    // AppCompatTextView.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.item_language_title, "field 'titleView'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    SubFiltersContentItem.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
  }
}
