/*
 * Keeps Java completion callbacks in a static table keyed by integer handle, so that a WebView
 * page can invoke them through Cordova. toJSON registers a completion and returns the handle that
 * gets embedded in a script. The page later sends an "on_result" action that names that handle,
 * and execute looks it up, decodes the info and error arguments, and calls onResult. An entry
 * stays in the table until the page sends "__js_destroy__" for it.
 */
package co.belnetra.platform.common.plugin;

import android.util.Log;

import co.belnetra.platform.common.DrmLicenseRequestInfoCompletion;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class DrmLicenseRequestInfoCompletionProxy extends CordovaPlugin {
  /**
   * Static, so registrations made from delegate code and the lookups done in execute use the same
   * table.
   */
  public static final Map<Integer, DrmLicenseRequestInfoCompletion> references = new HashMap();

  public static DrmLicenseRequestInfoCompletion fromJSON(CordovaWebView webView, int mpj_ref) {
    // Returns null for an unknown or already removed handle; webView is not used.
    return references.get(mpj_ref);
  }

  static int toJSON(DrmLicenseRequestInfoCompletion delegate) {
    return Handles.register(references, delegate);
  }

  static void destroyJSON(int mpj_ref) {
    references.remove(mpj_ref);
  }

  public boolean execute(String actionStr, JSONArray args, CallbackContext callbackContext) throws JSONException {
    if ("on_result".equals(actionStr)) {
      try {
        DrmLicenseRequestInfoCompletion mpj__this = DrmLicenseRequestInfoCompletionProxy.fromJSON(webView, args.getInt(0));
        if (mpj__this == null)
          throw new RuntimeException("invalid object reference " + args.toString());

        // Index 1 holds the info and index 2 the error, and either may be JSON null, which reaches
        // onResult as Java null. A call can therefore carry info, an error, or neither.
        mpj__this.onResult((args.isNull(1) ? null : DrmLicenseRequestInfoProxy.fromJSON(args.getJSONObject(1))),(!args.isNull(2) ? BelnetraErrorProxy.fromJSON(args.getJSONObject(2)) : null));
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
      } catch (Exception mpj__e) {
        Log.e("PluginManager", "Error in plugin", mpj__e);
        callbackContext.error(mpj__e.getMessage());
      }
      return true;
    }
    if ("__js_destroy__".equals(actionStr)) {
      DrmLicenseRequestInfoCompletionProxy.destroyJSON(args.getInt(0));
      return true;
    }
    return false;
  }
}
