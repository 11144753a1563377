/*
 * Connects a NavigationContentItem.ViewHolder to its row views and later lets them go. The
 * constructor finds the title text and the icon in the inflated row by id and stores them in the
 * holder's fields, and unbind sets both fields back to null.
 */
package tv.cybedex.tucano.feature.navigation.items;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class NavigationContentItem$ViewHolder_ViewBinding implements Unbinder {
  private NavigationContentItem.ViewHolder target;

  public NavigationContentItem$ViewHolder_ViewBinding(NavigationContentItem.ViewHolder target,
      View source) {
    this.target = target;

    target.contentText = Utils.findRequiredViewAsType(source, R.id.textview_navigation_item_content, "field 'contentText'", TextView.class);
    target.ivNavigationIcon = Utils.findRequiredViewAsType(source, R.id.iv_navigation_item_icon, "field 'ivNavigationIcon'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    NavigationContentItem.ViewHolder target = this.target;
    // Only one unbind is allowed per binding, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentText = null;
    target.ivNavigationIcon = null;
  }
}
