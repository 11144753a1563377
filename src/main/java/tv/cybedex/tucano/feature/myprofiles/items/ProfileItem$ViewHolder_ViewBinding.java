/*
 * Looks up the avatar, title, subtitle, main-account marker and edit-action views of one profile
 * row and stores them in the row holder's fields. Unbind nulls each of the five again and may run
 * only once.
 */
package tv.cybedex.tucano.feature.myprofiles.items;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class ProfileItem$ViewHolder_ViewBinding implements Unbinder {
  private ProfileItem.ViewHolder target;

  public ProfileItem$ViewHolder_ViewBinding(ProfileItem.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the row layout lacks the id or the view has the wrong type, so the
    // layout must provide all five.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.item_profile_avatar, "field 'avatar'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.item_profile_title_textview, "field 'titleView'", AppCompatTextView.class);
    target.subtitleTextView = Utils.findRequiredViewAsType(source, R.id.item_profile_subtitle_textview, "field 'subtitleTextView'", AppCompatTextView.class);
    // The marker and the action are only shown, hidden or clicked, so they are kept as plain
    // Views.
    target.mainAccount = Utils.findRequiredView(source, R.id.item_profile_main, "field 'mainAccount'");
    target.action = Utils.findRequiredView(source, R.id.item_profile_edit, "field 'action'");
  }

  @Override
  public void unbind() {
    ProfileItem.ViewHolder target = this.target;
    // Dropping the target first makes any later unbind fail with IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.titleView = null;
    target.subtitleTextView = null;
    target.mainAccount = null;
    target.action = null;
  }
}
