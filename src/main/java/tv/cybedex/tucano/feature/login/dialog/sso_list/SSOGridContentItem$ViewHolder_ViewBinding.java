/*
 * Wires the grid tile holder's title, icon and container fields to views found by id in the row's
 * view, and clears them again on unbind. unbind works once: it drops the holder reference first,
 * so a second call throws IllegalStateException.
 */
package tv.cybedex.tucano.feature.login.dialog.sso_list;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public final class SSOGridContentItem$ViewHolder_ViewBinding implements Unbinder {
  private SSOGridContentItem.ViewHolder target;

  public SSOGridContentItem$ViewHolder_ViewBinding(SSOGridContentItem.ViewHolder target,
      View source) {
    this.target = target;

    // Optional lookups: a layout lacking one of these ids leaves that field null, which is why the
    // holder null-checks its views.
    target.titleView = Utils.findOptionalViewAsType(source, R.id.item_title, "field 'titleView'", AppCompatTextView.class);
    target.iconView = Utils.findOptionalViewAsType(source, R.id.item_icon, "field 'iconView'", AppCompatImageView.class);
    target.itemContainer = Utils.findOptionalViewAsType(source, R.id.item_sso_operator, "field 'itemContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    SSOGridContentItem.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.iconView = null;
    target.itemContainer = null;
  }
}
