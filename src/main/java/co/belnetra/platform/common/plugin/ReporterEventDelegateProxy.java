/*
 * Implements ReporterEventDelegate by turning each call into a line of JavaScript run in the
 * WebView. The code targets the JS object at index ref of
 * vip.Analytics.ReporterEventDelegate.references. Each argument is converted to JSON by its proxy
 * and embedded as a literal in the code. Any exception while building or running the code is
 * caught and dropped, so no call reports a failure back to its native caller.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.ApplicationVersion;
import co.belnetra.platform.common.ReportDevice;
import co.belnetra.platform.common.ReportSession;
import co.belnetra.platform.common.ReportView;
import co.belnetra.platform.common.ReporterEvent;
import co.belnetra.platform.common.ReporterEventDelegate;

import org.apache.cordova.CordovaWebView;

public class ReporterEventDelegateProxy implements ReporterEventDelegate {
    public static ReporterEventDelegateProxy fromJSON(CordovaWebView webView, int ref)
    {
        return new ReporterEventDelegateProxy(webView, ref);
    }
    /**
     * This only works on instances made by fromJSON; any other ReporterEventDelegate
     * implementation fails the cast with ClassCastException. The returned value is the same ref
     * the JS side supplied.
     */
    static int toJSON(ReporterEventDelegate value)
    {
        return ((ReporterEventDelegateProxy)value).ref;
    }

    ReporterEventDelegateProxy(CordovaWebView webView, int ref)
    {
        this.webView = webView;
        this.ref = ref;
    }

    private CordovaWebView webView;
    /**
     * Index into the JS-side references table. It comes from the JS side and is not checked here.
     */
    private int ref;

    @Override public void reportOpenSession(ReportSession session, ReportDevice device, ApplicationVersion application) {
        try {
            // Each of the three arguments is converted and stringified separately, so the
            // generated call has the form reportOpenSession(a, b, c) with three JSON literals.
            String code = "vip.Analytics.ReporterEventDelegate.references["+this.ref+"].reportOpenSession("+com.dorberel.djinni.WebViewExecJs.jsonStringify(ReportSessionProxy.toJSON(session))+", "+com.dorberel.djinni.WebViewExecJs.jsonStringify(ReportDeviceProxy.toJSON(device))+", "+com.dorberel.djinni.WebViewExecJs.jsonStringify(ApplicationVersionProxy.toJSON(application))+")";
            // The view is cast to android.webkit.WebView. Any other view type throws
            // ClassCastException, which the catch swallows.
            com.dorberel.djinni.WebViewExecJs.execJs((android.webkit.WebView)webView.getView(), code);
        } catch (Exception e) {
        }
    }

    @Override public void reportCloseSession() {
        try {
            String code = "vip.Analytics.ReporterEventDelegate.references["+this.ref+"].reportCloseSession()";
            com.dorberel.djinni.WebViewExecJs.execJs((android.webkit.WebView)webView.getView(), code);
        } catch (Exception e) {
        }
    }

    @Override public void reportView(ReportView view) {
        try {
            String code = "vip.Analytics.ReporterEventDelegate.references["+this.ref+"].reportView("+com.dorberel.djinni.WebViewExecJs.jsonStringify(ReportViewProxy.toJSON(view))+")";
            com.dorberel.djinni.WebViewExecJs.execJs((android.webkit.WebView)webView.getView(), code);
        } catch (Exception e) {
        }
    }

    @Override public void reportEvent(ReporterEvent event) {
        try {
            String code = "vip.Analytics.ReporterEventDelegate.references["+this.ref+"].reportEvent("+com.dorberel.djinni.WebViewExecJs.jsonStringify(ReporterEventProxy.toJSON(event))+")";
            com.dorberel.djinni.WebViewExecJs.execJs((android.webkit.WebView)webView.getView(), code);
        } catch (Exception e) {
        }
    }
}
