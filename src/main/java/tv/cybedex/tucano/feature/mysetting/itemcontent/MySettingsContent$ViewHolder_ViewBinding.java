/*
 * Assigns the two text views and the arrow image of a settings row from the inflated layout to the
 * holder's fields, and clears them on unbind.
 */
package tv.cybedex.tucano.feature.mysetting.itemcontent;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class MySettingsContent$ViewHolder_ViewBinding implements Unbinder {
  private MySettingsContent.ViewHolder target;

  public MySettingsContent$ViewHolder_ViewBinding(MySettingsContent.ViewHolder target,
      View source) {
    this.target = target;

    // The field names and the layout ids differ: tvDeviceId is bound to tv_settings and
    // tvDeviceName to tv_settings_option.
    target.tvDeviceId = Utils.findRequiredViewAsType(source, R.id.tv_settings, "field 'tvDeviceId'", TextView.class);
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_settings_option, "field 'tvDeviceName'", TextView.class);
    // Each lookup throws if the id is missing or the view is not of the requested type.
    target.tvSettingArrow = Utils.findRequiredViewAsType(source, R.id.tv_settings_arrow, "field 'tvSettingArrow'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    MySettingsContent.ViewHolder target = this.target;
    // Unbinding a second time is rejected because the first unbind drops the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDeviceId = null;
    target.tvDeviceName = null;
    target.tvSettingArrow = null;
  }
}
