/*
 * Binds the seven views of a one-channel EPG row holder: the constructor looks each one up by id
 * in the row view and assigns it to the holder's field, and unbind drops the holder reference and
 * nulls every field.
 */
package tv.cybedex.tucano.feature.live.epgchannels.page;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class OneChannelEPGItem$ViewHolder_ViewBinding implements Unbinder {
  private OneChannelEPGItem.ViewHolder target;

  public OneChannelEPGItem$ViewHolder_ViewBinding(OneChannelEPGItem.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the layout or the view has another type, so the
    // layout must contain all seven views.
    target.ivPlayButton = Utils.findRequiredViewAsType(source, R.id.iv_one_channel_epg_play, "field 'ivPlayButton'", ImageView.class);
    target.ivBackgroundImage = Utils.findRequiredViewAsType(source, R.id.iv_one_channel_epg_cover, "field 'ivBackgroundImage'", ImageView.class);
    target.ivDotsButton = Utils.findRequiredViewAsType(source, R.id.iv_one_channel_epg_more, "field 'ivDotsButton'", ImageView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_one_channel_epg_time, "field 'tvTime'", TextView.class);
    target.tvLive = Utils.findRequiredViewAsType(source, R.id.tv_one_channel_live, "field 'tvLive'", TextView.class);
    target.tvProgramTitle = Utils.findRequiredViewAsType(source, R.id.tv_one_channel_title, "field 'tvProgramTitle'", TextView.class);
    target.tvProgramDescrption = Utils.findRequiredViewAsType(source, R.id.tv_one_channel_description, "field 'tvProgramDescrption'", TextView.class);
  }

  @Override
  public void unbind() {
    OneChannelEPGItem.ViewHolder target = this.target;
    // Unbinding twice throws, since the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the holder from referencing the row's views.
    target.ivPlayButton = null;
    target.ivBackgroundImage = null;
    target.ivDotsButton = null;
    target.tvTime = null;
    target.tvLive = null;
    target.tvProgramTitle = null;
    target.tvProgramDescrption = null;
  }
}
