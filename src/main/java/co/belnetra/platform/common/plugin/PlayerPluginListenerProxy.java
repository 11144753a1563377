/*
 * Wraps a page-side listener object, identified by its integer ref, as a native
 * PlayerPluginListener. fromJSON makes a fresh wrapper on each call, and toJSON reads the ref back
 * out.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.PlayerPluginListener;

import org.apache.cordova.CordovaWebView;

public class PlayerPluginListenerProxy implements PlayerPluginListener {
    private CordovaWebView webView;

    private int ref;

    PlayerPluginListenerProxy(CordovaWebView webView, int ref) {
        this.webView = webView;
        this.ref = ref;
    }

    public static PlayerPluginListenerProxy fromJSON(CordovaWebView webView, int ref) {
        return new PlayerPluginListenerProxy(webView, ref);
    }

    static int toJSON(PlayerPluginListener interface_) {
        // Works only on instances this class created; any other PlayerPluginListener
        // implementation throws ClassCastException.
        return ((PlayerPluginListenerProxy)interface_).ref;
    }


}
