/*
 * Wires the social row holder's title and icon fields to the social-specific view ids and clears
 * them on unbind. unbind runs once; it drops the holder reference first, so a second call throws
 * IllegalStateException.
 */
package tv.cybedex.tucano.feature.login.dialog.sso_social_list;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public final class SSOSocialListItem$ViewHolder_ViewBinding implements Unbinder {
  private SSOSocialListItem.ViewHolder target;

  public SSOSocialListItem$ViewHolder_ViewBinding(SSOSocialListItem.ViewHolder target,
      View source) {
    this.target = target;

    // Optional lookups: without item_social_title or item_social_icon in the layout, the field
    // stays null.
    target.titleView = Utils.findOptionalViewAsType(source, R.id.item_social_title, "field 'titleView'", AppCompatTextView.class);
    target.iconView = Utils.findOptionalViewAsType(source, R.id.item_social_icon, "field 'iconView'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    SSOSocialListItem.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.iconView = null;
  }
}
