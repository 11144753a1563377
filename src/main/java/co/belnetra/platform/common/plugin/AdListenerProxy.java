/*
 * Implements AdListener on the native side by turning each ad callback into a JavaScript call in
 * the Cordova web view. Each instance holds a web view and an integer ref. fromJSON builds an
 * instance from a ref that the page passes in, and toJSON returns that ref. Every callback
 * serializes its event data with the matching proxy and runs
 * vip.Media.AdListener.references[ref].<callback>(json) in the page.
 */
package co.belnetra.platform.common.plugin;

import android.webkit.WebView;

import co.belnetra.platform.common.AdBeginEventData;
import co.belnetra.platform.common.AdBreakBeginEventData;
import co.belnetra.platform.common.AdBreakEndEventData;
import co.belnetra.platform.common.AdEndEventData;
import co.belnetra.platform.common.AdListener;

import com.dorberel.djinni.WebViewExecJs;

import org.apache.cordova.CordovaWebView;

/**
 * Forwards AdListener callbacks to the JavaScript listener registered under {@code ref}.
 */
public class AdListenerProxy implements AdListener {
    /**
     * The web view whose underlying WebView runs the generated scripts.
     */
    private CordovaWebView webView;
    /**
     * Index into the page's vip.Media.AdListener.references array; equals and hashCode also use it
     * as the identity.
     */
    private int ref;

    AdListenerProxy(CordovaWebView webView, int ref) {
        this.webView = webView;
        this.ref = ref;
    }

    public static AdListenerProxy fromJSON(CordovaWebView webView, int ref) {
        return new AdListenerProxy(webView, ref);
    }

    /**
     * Works only for listeners created by this class; any other AdListener makes the cast throw
     * ClassCastException.
     */
    static int toJSON(AdListener adListener) {
        return ((AdListenerProxy) adListener).ref;
    }

    public void onAdBreakBegin(AdBreakBeginEventData adBreakBeginEventData) {
        try {
            // For ref 2 this builds vip.Media.AdListener.references[2].onAdBreakBegin({...}) with
            // the event's JSON inlined as the argument. Any exception while building or running
            // the call is dropped, so the native caller never sees it.
            String command = "vip.Media.AdListener.references[" + ref + "].onAdBreakBegin(" + WebViewExecJs.jsonStringify(AdBreakBeginEventDataProxy.toJSON(adBreakBeginEventData)) + ")";

            WebViewExecJs.execJs((WebView) webView.getView(), command);
        } catch (Exception ignore) {
        }
    }

    public void onAdBreakEnd(AdBreakEndEventData adBreakEndEventData) {
        try {
            String command = "vip.Media.AdListener.references[" + ref + "].onAdBreakEnd(" + WebViewExecJs.jsonStringify(AdBreakEndEventDataProxy.toJSON(adBreakEndEventData)) + ")";

            WebViewExecJs.execJs((WebView) webView.getView(), command);
        } catch (Exception ignore) {
        }
    }

    public void onAdBegin(AdBeginEventData adBeginEventData) {
        try {
            String command = "vip.Media.AdListener.references[" + ref + "].onAdBegin(" + WebViewExecJs.jsonStringify(AdBeginEventDataProxy.toJSON(adBeginEventData)) + ")";

            WebViewExecJs.execJs((WebView) webView.getView(), command);
        } catch (Exception ignore) {
        }
    }

    public void onAdEnd(AdEndEventData adEndEventData) {
        try {
            String command = "vip.Media.AdListener.references[" + ref + "].onAdEnd(" + WebViewExecJs.jsonStringify(AdEndEventDataProxy.toJSON(adEndEventData)) + ")";

            WebViewExecJs.execJs((WebView) webView.getView(), command);
        } catch (Exception ignore) {
        }
    }

    // Wrappers of one page object (one ref) are equal, so a remove finds what an add registered.
    @Override
    public boolean equals(Object other) {
        return other instanceof AdListenerProxy && ((AdListenerProxy) other).ref == ref;
    }

    @Override
    public int hashCode() {
        return ref;
    }
}
