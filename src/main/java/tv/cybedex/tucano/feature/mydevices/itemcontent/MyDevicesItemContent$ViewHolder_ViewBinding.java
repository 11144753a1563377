/*
 * Fills the three view fields of MyDevicesItemContent.ViewHolder from a device row's layout, and
 * nulls them on unbind. A second unbind throws IllegalStateException, because target is cleared
 * before the fields are.
 */
package tv.cybedex.tucano.feature.mydevices.itemcontent;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class MyDevicesItemContent$ViewHolder_ViewBinding implements Unbinder {
  private MyDevicesItemContent.ViewHolder target;

  public MyDevicesItemContent$ViewHolder_ViewBinding(MyDevicesItemContent.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent under source or the view is not of the requested
    // type.
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
    target.tvDeviceSubName = Utils.findRequiredViewAsType(source, R.id.tv_device_subname, "field 'tvDeviceSubName'", TextView.class);
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.my_device_delete, "field 'ivDelete'", ImageView.class);
  }

  @Override
  public void unbind() {
    MyDevicesItemContent.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDeviceName = null;
    target.tvDeviceSubName = null;
    target.ivDelete = null;
  }
}
