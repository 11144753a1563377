/*
 * Butter Knife binding that looks up the avatar icon and the selection marker in an item view and
 * stores them on an AvatarGridItem.ViewHolder, then clears them on unbind. findRequiredViewAsType
 * throws if either id is missing or has the wrong view type.
 */
package tv.cybedex.tucano.feature.faq.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class AvatarGridItem$ViewHolder_ViewBinding implements Unbinder {
  private AvatarGridItem.ViewHolder target;

  public AvatarGridItem$ViewHolder_ViewBinding(AvatarGridItem.ViewHolder target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.item_avatar_icon, "field 'icon'", ImageView.class);
    target.iconIsSelected = Utils.findRequiredViewAsType(source, R.id.item_avatar_is_selected, "field 'iconIsSelected'", ImageView.class);
  }

  @Override
  public void unbind() {
    AvatarGridItem.ViewHolder target = this.target;
    // target is nulled on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.iconIsSelected = null;
  }
}
