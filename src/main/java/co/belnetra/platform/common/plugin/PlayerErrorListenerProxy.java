/*
 * Stands in on the Java side for an error listener in the page, known only by its integer ref.
 * Both callbacks build a call on vip.Player.PlayerErrorListener.references[ref], passing each int
 * through WebViewExecJs.jsonStringify, and run it in the web view. onDetailedError passes its two
 * codes in order, separated by a comma. Exceptions are swallowed, including a ClassCastException
 * when the view is not an android.webkit.WebView.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.PlayerErrorListener;

import com.dorberel.djinni.WebViewExecJs;

import org.apache.cordova.CordovaWebView;

public class PlayerErrorListenerProxy implements PlayerErrorListener {
    
    public static PlayerErrorListenerProxy fromJSON(CordovaWebView webView, int refId) {
        return new PlayerErrorListenerProxy(webView, refId);
    }
    
    /**
     * Only works on listeners built by this class; any other PlayerErrorListener fails the cast
     * with ClassCastException.
     */
    static int toJSON(PlayerErrorListener obj) {
        return ((PlayerErrorListenerProxy)obj).ref;
    }
    
    PlayerErrorListenerProxy(CordovaWebView webView, int ref) {
        this.webView = webView;
        this.ref = ref;
    }
    
    public void onError(int error) {
        try {
            String method = "vip.Player.PlayerErrorListener.references[" + ref + "].onError(" + WebViewExecJs.jsonStringify(error) + ")";
            WebViewExecJs.execJs((android.webkit.WebView)webView.getView(), method);
        } catch (Exception e) {
        }
    }
    
    public void onDetailedError(int error, int detailedError) {
        try {
            String method = "vip.Player.PlayerErrorListener.references[" + ref + "].onDetailedError(" + WebViewExecJs.jsonStringify(error) + ", " + WebViewExecJs.jsonStringify(detailedError) + ")";
            WebViewExecJs.execJs((android.webkit.WebView)webView.getView(), method);
        } catch (Exception e) {
        }
    }
    
    private CordovaWebView webView;
    private int ref;

    // Wrappers of one page object (one ref) are equal, so a remove finds what an add registered.
    @Override
    public boolean equals(Object other) {
        return other instanceof PlayerErrorListenerProxy && ((PlayerErrorListenerProxy) other).ref == ref;
    }

    @Override
    public int hashCode() {
        return ref;
    }
}
