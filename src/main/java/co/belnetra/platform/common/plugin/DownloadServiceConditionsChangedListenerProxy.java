/*
 * Relays native download-condition callbacks into JavaScript running in a Cordova WebView. Each
 * instance holds only an integer ref that indexes the page-side references table. Each callback
 * builds a JavaScript call from that ref and its JSON-stringified arguments and runs it through
 * WebViewExecJs.execJs. toJSON hands the same ref back to the page, and equality is by ref alone.
 */
package co.belnetra.platform.common.plugin;

import android.webkit.WebView;

import co.belnetra.platform.common.DownloadServiceConditionsChangedListener;

import com.dorberel.djinni.WebViewExecJs;

import org.apache.cordova.CordovaWebView;

public class DownloadServiceConditionsChangedListenerProxy implements DownloadServiceConditionsChangedListener {

    private CordovaWebView webView;
    /**
     * Index into the page-side references table. It is set once at construction and is also the
     * hash code.
     */
    private int ref;

    DownloadServiceConditionsChangedListenerProxy(CordovaWebView webView, final int ref) {
        this.webView = webView;
        this.ref = ref;
    }

    public static DownloadServiceConditionsChangedListenerProxy fromJSON(CordovaWebView webView, final int ref) {
        return new DownloadServiceConditionsChangedListenerProxy(webView, ref);
    }

    static int toJSON(DownloadServiceConditionsChangedListener input) {
        // The cast accepts only instances of this class, and any other implementation throws
        // ClassCastException. A null input fails with NullPointerException when ref is read.
        DownloadServiceConditionsChangedListenerProxy proxy = (DownloadServiceConditionsChangedListenerProxy) input;
        return proxy.ref;
    }

    public void onDownloadsPausedChanged(boolean arg0) {
        try {
            // With ref 3 the string starts with references[3].onDownloadsPausedChanged(, so the
            // call lands on whatever page object sits at that index.
            String js = "vip.Storage.DownloadServiceConditionsChangedListener.references[" + ref + "].onDownloadsPausedChanged(" + WebViewExecJs.jsonStringify(arg0) + ")";
            // Any exception from building or running the script is swallowed, so a failed delivery
            // leaves no trace.
            WebViewExecJs.execJs((WebView) webView.getView(), js);
        } catch (Exception e) {
        }
    }

    public void onRequirementsStateChanged(int arg0, int arg1) {
        try {
            String js = "vip.Storage.DownloadServiceConditionsChangedListener.references[" + ref + "].onRequirementsStateChanged(" + WebViewExecJs.jsonStringify(arg0) + ", " + WebViewExecJs.jsonStringify(arg1) + ")";
            WebViewExecJs.execJs((WebView) webView.getView(), js);
        } catch (Exception e) {
        }
    }

    // Wrappers of one page object (one ref) are equal, so a remove finds what an add registered.
    @Override
    public boolean equals(Object other) {
        return other instanceof DownloadServiceConditionsChangedListenerProxy && ((DownloadServiceConditionsChangedListenerProxy) other).ref == ref;
    }

    @Override
    public int hashCode() {
        // Returning ref keeps hashCode consistent with equals, so hash-based collections treat two
        // wrappers with one ref as the same key.
        return ref;
    }
}
