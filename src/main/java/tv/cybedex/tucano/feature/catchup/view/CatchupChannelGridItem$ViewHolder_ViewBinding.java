/*
 * Connects a CatchupChannelGridItem.ViewHolder to its channel logo and name views by id. unbind
 * clears both fields and the stored holder, so a second unbind throws IllegalStateException.
 */
package tv.cybedex.tucano.feature.catchup.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class CatchupChannelGridItem$ViewHolder_ViewBinding implements Unbinder {
  private CatchupChannelGridItem.ViewHolder viewHolder;

  public CatchupChannelGridItem$ViewHolder_ViewBinding(CatchupChannelGridItem.ViewHolder viewHolder,
      View source) {
    this.viewHolder = viewHolder;

    // The lookup throws if the id is missing or the view is of another class, and names the field
    // in the message.
    viewHolder.ivChannelLogo = Utils.findRequiredViewAsType(source, R.id.iv_catchup_channel_logo, "field 'ivChannelLogo'", ImageView.class);
    viewHolder.titleTextView = Utils.findRequiredViewAsType(source, R.id.txt_v_channel_name, "field 'titleTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    CatchupChannelGridItem.ViewHolder viewHolder = this.viewHolder;
    if (viewHolder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.viewHolder = null;

    viewHolder.ivChannelLogo = null;
    viewHolder.titleTextView = null;
  }
}
