/*
 * Fills the view holder's titleView from the item_language row when ButterKnife.bind runs in the
 * holder's constructor. unbind nulls that field, and calling unbind again throws because the
 * target reference has already been cleared.
 */
package tv.cybedex.tucano.feature.login.dialog;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class LanguageContentItem$ViewHolder_ViewBinding implements Unbinder {
  private LanguageContentItem.ViewHolder target;

  public LanguageContentItem$ViewHolder_ViewBinding(LanguageContentItem.ViewHolder target, View source) {
    this.target = target;

    // A required lookup, so the row layout must contain item_language_title as an
    // AppCompatTextView.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.item_language_title, "field 'titleView'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    LanguageContentItem.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
  }
}
