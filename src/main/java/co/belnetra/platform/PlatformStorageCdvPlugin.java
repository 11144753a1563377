/*
 * Cordova plugin that links JavaScript-side objects, identified by an integer guid, to the shared
 * storage objects from PlatformStorage. Each associate action stores the object in the matching
 * proxy's references map under that guid and reports OK.
 */
package co.belnetra.platform;

import android.util.Log;

import co.belnetra.platform.common.plugin.DownloadServiceHelperInterfaceProxy;
import co.belnetra.platform.common.plugin.OfflineDownloadsTrackerInterfaceProxy;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class PlatformStorageCdvPlugin extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        Log.d("belnetra", "PlatformStorage action " + action);
        if (action.equals("CdvDownloadServiceHelperInterfaceAssociate")) {
            DownloadServiceHelper downloadServiceHelper = PlatformStorage.getDownloadServiceHelper();
            // getIdentifier returns 0 when the app package has no drawable named ic_download; the
            // helper's icon is then left as it was.
            int drawableId = cordova.getActivity().getResources().getIdentifier("ic_download", "drawable", cordova.getActivity().getPackageName());
            if (drawableId == 0) {
                Log.e("PlatformStorageCdvPlugin", "ic_download icon not found");
            } else {
                downloadServiceHelper.setDownloadIcon(drawableId);
            }
            // Map using guid as key
            try {
                // A missing or non-integer first argument skips the mapping, yet the action still
                // reports OK.
                int guid = args.getInt(0);
                DownloadServiceHelperInterfaceProxy.references.put(guid, downloadServiceHelper);
            } catch (JSONException ex) {
                // Ignored
            }
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            return true;
        }

        if (action.equals("CdvOfflineDownloadsTrackerInterfaceAssociate")) {
            OfflineDownloadsTracker offlineDownloadsTracker = PlatformStorage.getOfflineDownloadsTracker();
            try {
                int guid = args.getInt(0);
                OfflineDownloadsTrackerInterfaceProxy.references.put(guid, offlineDownloadsTracker);
            } catch (JSONException ex) {
                // Ignored
            }
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            return true;
        }
        // Other actions return false, which Cordova treats as an unknown action.
        return false;
    }
}
