/*
 * Answers a getDeviceInfo bridge call with whether the device counts as a phone, judged from the
 * screen-size class in the current configuration.
 */
package delta;

import android.content.res.Configuration;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "DeviceInfo")
public class DeviceInfoPlugin extends Plugin {
  @PluginMethod
  public void getDeviceInfo(PluginCall call) {
    int screenLayoutSize = getContext().getResources().getConfiguration().screenLayout &
            Configuration.SCREENLAYOUT_SIZE_MASK;
    // Undefined, small and normal sizes count as phone; large and xlarge do not.
    boolean isPhone = screenLayoutSize < Configuration.SCREENLAYOUT_SIZE_LARGE;
    JSObject response = new JSObject();
    response.put("isPhone", isPhone);
    call.resolve(response);
  }
}
