/*
 * Fills the two count text fields of SumUpDevicesItemContent.ViewHolder from the summary row
 * layout, and nulls them again on unbind. Calling unbind twice throws IllegalStateException.
 */
package tv.cybedex.tucano.feature.mydevices.itemcontent;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class SumUpDevicesItemContent$ViewHolder_ViewBinding implements Unbinder {
  private SumUpDevicesItemContent.ViewHolder target;

  public SumUpDevicesItemContent$ViewHolder_ViewBinding(SumUpDevicesItemContent.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not a TextView. The quoted name
    // appears only in that error.
    target.devicesAlreadyConnected = Utils.findRequiredViewAsType(source, R.id.item_device_info_sum_up_connected_devices_textview, "field 'devicesAlreadyConnected'", TextView.class);
    target.maxDevicesAllowed = Utils.findRequiredViewAsType(source, R.id.item_device_info_sum_up_max_devices_allowed_textview, "field 'maxDevicesAllowed'", TextView.class);
  }

  @Override
  public void unbind() {
    SumUpDevicesItemContent.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means any later unbind call fails the check above.
    this.target = null;

    target.devicesAlreadyConnected = null;
    target.maxDevicesAllowed = null;
  }
}
