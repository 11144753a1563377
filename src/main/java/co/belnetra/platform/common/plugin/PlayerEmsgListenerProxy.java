/*
 * Stands in on the Java side for a metadata listener that lives in the page and is known only by
 * its integer ref. Each onMetadata call turns the map into a JSON object and runs a call on
 * vip.Analytics.PlayerEmsgListener.references[ref] in the web view. Exceptions while building or
 * running the script are swallowed, so the caller never learns whether delivery happened.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.PlayerEmsgListener;

import com.dorberel.djinni.WebViewExecJs;

import org.apache.cordova.CordovaWebView;

public class PlayerEmsgListenerProxy implements PlayerEmsgListener {

  public static PlayerEmsgListenerProxy fromJSON(CordovaWebView webView, int refId) {
    return new PlayerEmsgListenerProxy(webView, refId);
  }

  /**
   * The cast throws ClassCastException for any listener not created by this class.
   */
  static int toJSON(PlayerEmsgListener obj) {    
    return ((PlayerEmsgListenerProxy)obj).ref;
  }

  PlayerEmsgListenerProxy(CordovaWebView webView, int ref) {
    this.webView = webView;
    this.ref = ref;
  }

  public void onMetadata(java.util.HashMap<java.lang.String,java.lang.String> metadata) {
    try {
      String method = "vip.Analytics.PlayerEmsgListener.references[" + ref + "].onMetadata(" + WebViewExecJs.jsonStringify(new org.json.JSONObject(metadata)) + ")";
      WebViewExecJs.execJs((android.webkit.WebView)webView.getView(), method);
    } catch (Exception e) {
    }
  }

  private CordovaWebView webView;
  private int ref;

  // Wrappers of one page object (one ref) are equal, so a remove finds what an add registered.
  @Override
  public boolean equals(Object other) {
    return other instanceof PlayerEmsgListenerProxy && ((PlayerEmsgListenerProxy) other).ref == ref;
  }

  @Override
  public int hashCode() {
    return ref;
  }
}
