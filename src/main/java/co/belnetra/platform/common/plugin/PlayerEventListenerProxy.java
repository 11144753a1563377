/*
 * Lets native code call a listener object that lives in the web page and is known by an integer
 * ref. reportEvent writes a JavaScript call on vip.Analytics.PlayerEventListener.references[ref],
 * passing the event name and the data converted by PlayerEventDataProxy, and runs it in the
 * Cordova web view. fromJSON wraps a ref and toJSON unwraps it.
 */
package co.belnetra.platform.common.plugin;

import android.webkit.WebView;

import co.belnetra.platform.common.PlayerEventData;
import co.belnetra.platform.common.PlayerEventListener;

import com.dorberel.djinni.WebViewExecJs;

import org.apache.cordova.CordovaWebView;

public class PlayerEventListenerProxy implements PlayerEventListener {
    private int ref;
    private CordovaWebView webView;

    PlayerEventListenerProxy(CordovaWebView webView, int ref) {
        this.ref = ref;
        this.webView = webView;
    }

    @Override
    public void reportEvent(String eventName, PlayerEventData data) {

        try {
            // For ref 3 the script starts with
            // vip.Analytics.PlayerEventListener.references[3].reportEvent( and the two arguments
            // are separated by a comma.
            StringBuilder sb = new StringBuilder();
            sb.append("vip.Analytics.PlayerEventListener.references[");
            sb.append(this.ref).append("].reportEvent(");


            sb.append(WebViewExecJs.jsonStringify(eventName));
            sb.append(", ");
            sb.append(WebViewExecJs.jsonStringify(PlayerEventDataProxy.toJSON(data)));

            // end
            sb.append(")");
            String js = sb.toString();
            // Any exception while building or running the script is swallowed, so a failed report
            // reaches no caller.
            WebViewExecJs.execJs((WebView) this.webView.getView(), js);
        } catch (Exception e) {
        }
    }

    public static PlayerEventListenerProxy fromJSON(CordovaWebView webView, int ref) {
        return new PlayerEventListenerProxy(webView, ref);
    }

    /**
     * The cast is unchecked, so a listener that was not created as this proxy raises
     * ClassCastException.
     */
    static int toJSON(PlayerEventListener playerEventListener) {
        return ((PlayerEventListenerProxy) playerEventListener).ref;
    }

    // Wrappers of one page object (one ref) are equal, so a remove finds what an add registered.
    @Override
    public boolean equals(Object other) {
        return other instanceof PlayerEventListenerProxy && ((PlayerEventListenerProxy) other).ref == ref;
    }

    @Override
    public int hashCode() {
        return ref;
    }
}
