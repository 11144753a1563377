/*
 * Implements VersionCheckerDelegate for a delegate object that lives in JavaScript. It forwards
 * each callback by building a call on vip.Analytics.VersionCheckerDelegate.references[ref] and
 * running it in the web view. fromJSON wraps a handle from JavaScript, and toJSON gives back that
 * handle. Calls return nothing and never report failures.
 */
package co.belnetra.platform.common.plugin;

import android.webkit.WebView;

import co.belnetra.platform.common.VersionCheckerDelegate;

import com.dorberel.djinni.WebViewExecJs;

import org.apache.cordova.CordovaWebView;

public class VersionCheckerDelegateProxy implements VersionCheckerDelegate {
    /**
     * The web view whose JavaScript context holds the target delegate.
     */
    private CordovaWebView webView;
    /**
     * The key of the delegate in the JavaScript references table.
     */
    private int ref;

    VersionCheckerDelegateProxy(CordovaWebView webView, int ref) {
        this.webView = webView;
        this.ref = ref;
    }

    public static VersionCheckerDelegateProxy fromJSON(CordovaWebView webView, int ref) {
        // A new wrapper is made each time, so two wrappers for one handle are different Java
        // objects.
        return new VersionCheckerDelegateProxy(webView, ref);
    }

    static int toJSON(VersionCheckerDelegate obj) {
        // The cast throws ClassCastException for any delegate not created by fromJSON.
        VersionCheckerDelegateProxy proxy = (VersionCheckerDelegateProxy)obj;
        return proxy.ref;
    }

    public void applicationUpdateAvailable(String minimumVersion, int httpStatusCode, int httpStatusCodeForUpdate, String storeLink) {
        try {
            String jsCall = "";
            jsCall += "vip.Analytics.VersionCheckerDelegate.references[";
            jsCall += ref;
            jsCall += "].applicationUpdateAvailable(";
            // Each argument goes through WebViewExecJs.jsonStringify before it is spliced into the
            // call text.
            jsCall += WebViewExecJs.jsonStringify(minimumVersion);
            jsCall += ", ";
            jsCall += WebViewExecJs.jsonStringify(httpStatusCode);
            jsCall += ", ";
            jsCall += WebViewExecJs.jsonStringify(httpStatusCodeForUpdate);
            jsCall += ", ";
            jsCall += WebViewExecJs.jsonStringify(storeLink);
            jsCall += ")";
            // Any exception, including a view that is not an android WebView, is swallowed, so the
            // native caller never sees a delivery failure.
            WebViewExecJs.execJs((WebView)this.webView.getView(), jsCall);
        } catch(Exception e) {
        }
    }

    public void noUpdateAvailable() {
        try {
            String jsCall = "";
            jsCall += "vip.Analytics.VersionCheckerDelegate.references[";
            jsCall += ref;
            // With ref 3 this produces
            // "vip.Analytics.VersionCheckerDelegate.references[3].noUpdateAvailable()".
            jsCall += "].noUpdateAvailable()";
            WebViewExecJs.execJs((WebView)this.webView.getView(), jsCall);
        } catch(Exception e) {
        }
    }
}
