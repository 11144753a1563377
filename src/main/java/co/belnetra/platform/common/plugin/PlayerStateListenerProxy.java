/*
 * Forwards native player state changes to a listener object living in the page. The wrapper keeps
 * only the web view and the listener's ref. Each change builds a JavaScript call on
 * vip.Player.PlayerStateListener.references[ref] and runs it through WebViewExecJs. Because
 * equality is by ref, native code can treat separate wrappers of one page listener as the same
 * listener.
 */
package co.belnetra.platform.common.plugin;

import android.webkit.WebView;

import co.belnetra.platform.common.PlayerState;
import co.belnetra.platform.common.PlayerStateListener;

import com.dorberel.djinni.WebViewExecJs;

import org.apache.cordova.CordovaWebView;

public class PlayerStateListenerProxy implements PlayerStateListener {
    private CordovaWebView webView;

    private int ref;

    PlayerStateListenerProxy(CordovaWebView webView, int ref) {
        this.webView = webView;
        this.ref = ref;
    }

    public static PlayerStateListenerProxy fromJSON(CordovaWebView webView, int ref) {
        return new PlayerStateListenerProxy(webView, ref);
    }

    static int toJSON(PlayerStateListener interface_) {
        return ((PlayerStateListenerProxy)interface_).ref;
    }

    @Override
    public void onStateChanged(PlayerState state, PlayerState oldState) {
        try {
            // PlayerStateProxy first turns both states into their names. Going from READY to
            // PLAYING on ref 3 therefore calls references[3].onStateChanged with the stringified
            // names PLAYING and READY, new state first.
            String expression = "vip.Player.PlayerStateListener.references[" + this.ref + "].onStateChanged(" + WebViewExecJs.jsonStringify(PlayerStateProxy.toJSON(state)) + ", " + WebViewExecJs.jsonStringify(PlayerStateProxy.toJSON(oldState)) + ")";
            // An exception while building or running the call is caught and dropped, so a failing
            // page listener does not reach the player's code.
            WebViewExecJs.execJs((WebView)webView.getView(), expression);
        } catch (Exception e) {
        }
    }

    // Wrappers of one page object (one ref) are equal, so a remove finds what an add registered.
    @Override
    public boolean equals(Object other) {
        return other instanceof PlayerStateListenerProxy && ((PlayerStateListenerProxy) other).ref == ref;
    }

    @Override
    public int hashCode() {
        // Returning the ref keeps hashCode consistent with equals, which compares only the ref.
        return ref;
    }
}
