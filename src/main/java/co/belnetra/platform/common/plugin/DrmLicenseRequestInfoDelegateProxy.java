/*
 * Forwards delegate calls from Java into a JavaScript object on the WebView page, found by the
 * integer ref that fromJSON wraps. Each method builds a script that calls references[ref] on the
 * page with JSON-stringified arguments, runs it through WebViewExecJs.execJs, and converts the
 * returned value back. Every exception is swallowed and replaced by a fallback result.
 * getDrmLicenseRequestInfo also registers its completion with
 * DrmLicenseRequestInfoCompletionProxy, so the page can answer later through the on_result plugin
 * action.
 */
package co.belnetra.platform.common.plugin;

import android.webkit.WebView;

import co.belnetra.platform.common.DrmLicenseRequestContentIdentification;
import co.belnetra.platform.common.DrmLicenseRequestInfoCompletion;
import co.belnetra.platform.common.DrmLicenseRequestInfoDelegate;
import co.belnetra.platform.common.KeySystemId;

import com.dorberel.djinni.MapperIterator;
import com.dorberel.djinni.WebViewExecJs;

import java.util.ArrayList;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONTokener;

public class DrmLicenseRequestInfoDelegateProxy implements DrmLicenseRequestInfoDelegate {
  private CordovaWebView webView;
  private int ref;

  DrmLicenseRequestInfoDelegateProxy(CordovaWebView webView, int ref) {
    this.webView = webView;
    this.ref = ref;
  }

  public static DrmLicenseRequestInfoDelegateProxy fromJSON(CordovaWebView webView, int mpj_ref) {
    return new DrmLicenseRequestInfoDelegateProxy(webView,mpj_ref);
  }

  static int toJSON(DrmLicenseRequestInfoDelegate delegate) {
    // The cast means this works only for delegates created by fromJSON, and the value returned is
    // the same ref the page supplied.
    return ((DrmLicenseRequestInfoDelegateProxy) delegate).ref;
  }

  public KeySystemId selectKeySystemId(ArrayList<KeySystemId> keySystemIds) {

    try {

      // Each KeySystemId is converted to its JSON form, and the list goes to the page as a single
      // array argument; for example, two ids become a two-element array.
      String execJsStr =
        "vip.Media.DrmLicenseRequestInfoDelegate.references[" + this.ref + "].selectKeySystemId(" + 
        WebViewExecJs.jsonStringify(new JSONArray(MapperIterator.mapToArrayList(keySystemIds.iterator(), (mpj__ident_0) -> KeySystemIdProxy.toJSON(mpj__ident_0)))) + ")"
      ;
      
      // The page hands back the constant name as a quoted JSON string; anything else throws and is
      // caught below.
      Object ret = WebViewExecJs.execJs((WebView) webView.getView(), execJsStr);
      
      if (ret != null) {
        return KeySystemIdProxy.fromJSON((String) new JSONTokener((String) ret).nextValue());
      }
    } catch (Exception mpj__e) {
    }
    // Null when the script fails, returns nothing, or returns no known name.
    return null;
  }
  public boolean getDrmLicenseRequestInfo(KeySystemId keySystemId, DrmLicenseRequestContentIdentification contentIdentification, DrmLicenseRequestInfoCompletion completion) {

    try {

      // The completion is registered again on every call, and the page receives a JS wrapper built
      // from the returned handle rather than the Java object itself.
      String execJsStr =
        "vip.Media.DrmLicenseRequestInfoDelegate.references[" + this.ref + "].getDrmLicenseRequestInfo(" + 
        WebViewExecJs.jsonStringify(KeySystemIdProxy.toJSON(keySystemId)) + ", " + 
        WebViewExecJs.jsonStringify(DrmLicenseRequestContentIdentificationProxy.toJSON(contentIdentification)) + ", " + 
        "vip.Media.DrmLicenseRequestInfoCompletion._fromJSON(" + DrmLicenseRequestInfoCompletionProxy.toJSON(completion) + "))"
      ;
      
      Object ret = WebViewExecJs.execJs((WebView) webView.getView(), execJsStr);
      
      if (ret != null) {
        // The script result is cast straight to Boolean; any other type throws ClassCastException,
        // which the catch turns into false.
        return (Boolean) ret;
      }
    } catch (Exception mpj__e) {
    }
    // Also reached when the script yields no value, so false covers both failure and an explicit
    // false from the page.
    return false;
  }
}
