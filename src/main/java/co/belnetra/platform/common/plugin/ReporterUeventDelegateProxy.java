/*
 * Implements ReporterUeventDelegate by sending each session or player call into the WebView as
 * JavaScript. The code targets the object at index ref of
 * vip.Analytics.ReporterUeventDelegate.references. Player sources are not serialised: they are
 * registered in ReporterPlayerEventSourceProxy's handle map, only the integer handle is sent, and
 * JS rebuilds the object with _fromJSON. Failures while building or running the code are caught
 * and ignored.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.ReporterPlayerEventSource;
import co.belnetra.platform.common.ReporterUeventDelegate;

import org.apache.cordova.CordovaWebView;

public class ReporterUeventDelegateProxy implements ReporterUeventDelegate {
    public static ReporterUeventDelegateProxy fromJSON(CordovaWebView webView, int ref)
    {
        return new ReporterUeventDelegateProxy(webView, ref);
    }
    static int toJSON(ReporterUeventDelegate value)
    {
        // The cast accepts only instances made by fromJSON; any other implementation throws
        // ClassCastException.
        return ((ReporterUeventDelegateProxy)value).ref;
    }

    ReporterUeventDelegateProxy(CordovaWebView webView, int ref)
    {
        this.webView = webView;
        this.ref = ref;
    }

    private CordovaWebView webView;
    private int ref;

    @Override public void openSession() {
        try {
            String code = "vip.Analytics.ReporterUeventDelegate.references["+this.ref+"].openSession()";
            com.dorberel.djinni.WebViewExecJs.execJs((android.webkit.WebView)webView.getView(), code);
        } catch (Exception e) {
        }
    }

    @Override public void closeSession() {
        try {
            String code = "vip.Analytics.ReporterUeventDelegate.references["+this.ref+"].closeSession()";
            com.dorberel.djinni.WebViewExecJs.execJs((android.webkit.WebView)webView.getView(), code);
        } catch (Exception e) {
        }
    }

    @Override public void attachPlayer(ReporterPlayerEventSource event_source) {
        try {
            // Registering here lets later JS actions such as add_event_source_listener find this
            // source by handle. For example, handle 7 produces _fromJSON(7) in the generated code.
            String code = "vip.Analytics.ReporterUeventDelegate.references["+this.ref+"].attachPlayer(vip.Analytics.ReporterPlayerEventSource._fromJSON("+ReporterPlayerEventSourceProxy.toJSON(event_source)+"))";
            com.dorberel.djinni.WebViewExecJs.execJs((android.webkit.WebView)webView.getView(), code);
        } catch (Exception e) {
        }
    }

    @Override public void detachPlayer(ReporterPlayerEventSource event_source) {
        try {
            // Detaching registers again under the same handle rather than removing. The entry
            // stays until JS sends "__js_destroy__".
            String code = "vip.Analytics.ReporterUeventDelegate.references["+this.ref+"].detachPlayer(vip.Analytics.ReporterPlayerEventSource._fromJSON("+ReporterPlayerEventSourceProxy.toJSON(event_source)+"))";
            com.dorberel.djinni.WebViewExecJs.execJs((android.webkit.WebView)webView.getView(), code);
        } catch (Exception e) {
        }
    }
}
