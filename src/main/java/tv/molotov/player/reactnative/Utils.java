package tv.molotov.player.reactnative;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import tv.molotov.android.player.utils.DeviceType;

public class Utils {

  /**
   * A television UI mode is a TV; otherwise a smallest width of 600 dp or more is a tablet.
   */
  public static DeviceType detectDevice(Context context) {
    UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
    if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
      return DeviceType.TV;
    }
    if (context.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
      return DeviceType.TABLET;
    }
    return DeviceType.PHONE;
  }
}
