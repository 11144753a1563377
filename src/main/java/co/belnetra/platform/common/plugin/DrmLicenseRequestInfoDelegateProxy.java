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
    // Only works for delegates created by fromJSON; any other implementation throws
    // ClassCastException.
    return ((DrmLicenseRequestInfoDelegateProxy) delegate).ref;
  }

  public KeySystemId selectKeySystemId(ArrayList<KeySystemId> keySystemIds) {

    try {

      String execJsStr =
        "vip.Media.DrmLicenseRequestInfoDelegate.references[" + this.ref + "].selectKeySystemId(" + 
        WebViewExecJs.jsonStringify(new JSONArray(MapperIterator.mapToArrayList(keySystemIds.iterator(), (mpj__ident_0) -> KeySystemIdProxy.toJSON(mpj__ident_0)))) + ")"
      ;
      
      // The script result is cast directly; a non-null result of another type throws and is caught
      // below.
      Object ret = WebViewExecJs.execJs((WebView) webView.getView(), execJsStr);
      
      if (ret != null) {
        return (KeySystemId) ret;
      }
    } catch (Exception mpj__e) {
    }
    // Null when the script fails, returns nothing, or the cast fails.
    return null;
  }
  public boolean getDrmLicenseRequestInfo(KeySystemId keySystemId, DrmLicenseRequestContentIdentification contentIdentification, DrmLicenseRequestInfoCompletion completion) {

    try {

      String execJsStr =
        "vip.Media.DrmLicenseRequestInfoDelegate.references[" + this.ref + "].getDrmLicenseRequestInfo(" + 
        WebViewExecJs.jsonStringify(KeySystemIdProxy.toJSON(keySystemId)) + ", " + 
        WebViewExecJs.jsonStringify(DrmLicenseRequestContentIdentificationProxy.toJSON(contentIdentification)) + ", " + 
        "vip.Media.DrmLicenseRequestInfoCompletion._fromJSON(" + DrmLicenseRequestInfoCompletionProxy.toJSON(completion) + "))"
      ;
      
      Object ret = WebViewExecJs.execJs((WebView) webView.getView(), execJsStr);
      
      if (ret != null) {
        return (Boolean) ret;
      }
    } catch (Exception mpj__e) {
    }
    // Any failure reads as false.
    return false;
  }
}
