/*
 * Relays fetcher state changes from Java to a JavaScript delegate on the WebView page, found by
 * the integer ref that fromJSON wraps. stateChanged sends the state's name as a JSON string to
 * references[ref].stateChanged and ignores any result.
 */
package co.belnetra.platform.common.plugin;

import android.webkit.WebView;

import co.belnetra.platform.common.FetcherState;
import co.belnetra.platform.common.FetcherStateDelegate;

import com.dorberel.djinni.WebViewExecJs;

import org.apache.cordova.CordovaWebView;

public class FetcherStateDelegateProxy implements FetcherStateDelegate {
  private CordovaWebView webView;
  private int ref;

  FetcherStateDelegateProxy(CordovaWebView webView, int ref) {
    this.webView = webView;
    this.ref = ref;
  }

  public static FetcherStateDelegateProxy fromJSON(CordovaWebView webView, int mpj_ref) {
    return new FetcherStateDelegateProxy(webView,mpj_ref);
  }

  static int toJSON(FetcherStateDelegate delegate) {
    // Valid only for instances made by fromJSON, because of the cast.
    return ((FetcherStateDelegateProxy) delegate).ref;
  }

  public void stateChanged(FetcherState state) {

    try {

      String execJsStr =
        "vip.Player.FetcherStateDelegate.references[" + this.ref + "].stateChanged(" + 
        WebViewExecJs.jsonStringify(FetcherStateProxy.toJSON(state)) + ")"
      ;
      
      // Errors from building or running the script are discarded, so the Java caller never learns
      // whether the page handled the change.
      WebViewExecJs.execJs((WebView) webView.getView(), execJsStr);
      
    } catch (Exception mpj__e) {
    }
  }
}
