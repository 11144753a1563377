/*
 * Forwards metadata maps from native code to a listener object in the web page that is known by an
 * integer ref. onMetadata turns the map into a JSONObject, writes a call on
 * vip.Analytics.PlayerId3Listener.references[ref].onMetadata, and runs it in the Cordova web view.
 * fromJSON wraps a ref and toJSON returns it.
 */
package co.belnetra.platform.common.plugin;

import android.webkit.WebView;

import co.belnetra.platform.common.PlayerId3Listener;

import com.dorberel.djinni.WebViewExecJs;

import java.util.HashMap;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class PlayerId3ListenerProxy implements PlayerId3Listener {
    private int ref;
    private CordovaWebView webView;

    PlayerId3ListenerProxy(CordovaWebView webView, int ref) {
        this.ref = ref;
        this.webView = webView;
    }

    @Override
    public void onMetadata(HashMap<String, String> metadata) {

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("vip.Analytics.PlayerId3Listener.references[");
            sb.append(this.ref).append("].onMetadata(");


            // The map becomes a single JSON object argument with one key per map entry.
            sb.append(WebViewExecJs.jsonStringify(new JSONObject(metadata)));

            // end
            sb.append(")");
            String js = sb.toString();
            // Failures while building or running the script are caught and dropped, so onMetadata
            // never throws.
            WebViewExecJs.execJs((WebView) this.webView.getView(), js);
        } catch (Exception e) {
        }
    }

    public static PlayerId3ListenerProxy fromJSON(CordovaWebView webView, int ref) {
        return new PlayerId3ListenerProxy(webView, ref);
    }

    /**
     * The cast is unchecked, so a listener of any other class raises ClassCastException.
     */
    static int toJSON(PlayerId3Listener playerId3Listener) {
        return ((PlayerId3ListenerProxy) playerId3Listener).ref;
    }

    // Wrappers of one page object (one ref) are equal, so a remove finds what an add registered.
    @Override
    public boolean equals(Object other) {
        return other instanceof PlayerId3ListenerProxy && ((PlayerId3ListenerProxy) other).ref == ref;
    }

    @Override
    public int hashCode() {
        return ref;
    }
}
