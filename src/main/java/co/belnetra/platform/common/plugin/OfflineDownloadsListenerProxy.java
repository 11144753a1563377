/*
 * Stands in on the Java side for an offline downloads listener that lives in page script and is
 * identified by ref. Each of the four callbacks builds a script call on
 * vip.Storage.OfflineDownloadsListener.references[ref]. It passes its arguments as JSON text made
 * by DownloadProxy and BelnetraErrorProxy, and runs the call in the Cordova WebView. fromJSON
 * makes a new wrapper on every call, so equality rests on ref alone.
 */
package co.belnetra.platform.common.plugin;

import android.webkit.WebView;

import co.belnetra.platform.common.Download;
import co.belnetra.platform.common.OfflineDownloadsListener;
import co.belnetra.platform.common.BelnetraError;

import com.dorberel.djinni.WebViewExecJs;

import org.apache.cordova.CordovaWebView;

public class OfflineDownloadsListenerProxy implements OfflineDownloadsListener {

    /**
     * Index into the page's references table; it is also the value toJSON returns and the basis of
     * equals and hashCode.
     */
    private int ref;
    /**
     * WebView whose page receives the generated calls.
     */
    private CordovaWebView webView;

    OfflineDownloadsListenerProxy(CordovaWebView webView, int ref) {
        this.webView = webView;
        this.ref = ref;
    }

    public static OfflineDownloadsListenerProxy fromJSON(CordovaWebView webView, int ref) {
        return new OfflineDownloadsListenerProxy(webView, ref);
    }

    static int toJSON(OfflineDownloadsListener value) {
        // Only works for wrappers made by fromJSON; any other listener throws ClassCastException.
        return ((OfflineDownloadsListenerProxy) value).ref;
    }

    @Override
    public void onDownloadChanged(Download download, BelnetraError err) {
        try {
StringBuilder sb = new StringBuilder();
// For ref 5 the script is vip.Storage.OfflineDownloadsListener.references[5].onDownloadChanged(
// followed by the download JSON, a comma and space, the error JSON and a closing parenthesis.
sb.append("vip.Storage.OfflineDownloadsListener.references[").append(ref).append("].onDownloadChanged(");
String jsonString_download = WebViewExecJs.jsonStringify(DownloadProxy.toJSON(download));
sb.append(jsonString_download);
sb.append(", ");
String jsonString_err = WebViewExecJs.jsonStringify(BelnetraErrorProxy.toJSON(err));
sb.append(jsonString_err);
sb.append(")");
// Any exception while building or running the script is caught here, so the callback returns
// normally to its caller.
WebViewExecJs.execJs((WebView)webView.getView(), sb.toString());
        } catch (Exception e) {
        }
    }

    @Override
    public void onDownloadRemoved(Download download, BelnetraError err) {
        try {
StringBuilder sb = new StringBuilder();
// Same shape as onDownloadChanged, with the download and the error as two comma-separated JSON
// arguments.
sb.append("vip.Storage.OfflineDownloadsListener.references[").append(ref).append("].onDownloadRemoved(");
String jsonString_download = WebViewExecJs.jsonStringify(DownloadProxy.toJSON(download));
sb.append(jsonString_download);
sb.append(", ");
String jsonString_err = WebViewExecJs.jsonStringify(BelnetraErrorProxy.toJSON(err));
sb.append(jsonString_err);
sb.append(")");
WebViewExecJs.execJs((WebView)webView.getView(), sb.toString());
        } catch (Exception e) {
        }
    }

    @Override
    public void onDownloadContentLengthChanged(Download download) {
        try {
StringBuilder sb = new StringBuilder();
sb.append("vip.Storage.OfflineDownloadsListener.references[").append(ref).append("].onDownloadContentLengthChanged(");
// Only the download is passed here, so the script call has a single argument.
String jsonString_download = WebViewExecJs.jsonStringify(DownloadProxy.toJSON(download));
sb.append(jsonString_download);
sb.append(")");
WebViewExecJs.execJs((WebView)webView.getView(), sb.toString());
        } catch (Exception e) {
        }
    }

    @Override
    public void onDownloadProgress(Download download) {
        try {
StringBuilder sb = new StringBuilder();
sb.append("vip.Storage.OfflineDownloadsListener.references[").append(ref).append("].onDownloadProgress(");
String jsonString_download = WebViewExecJs.jsonStringify(DownloadProxy.toJSON(download));
sb.append(jsonString_download);
sb.append(")");
WebViewExecJs.execJs((WebView)webView.getView(), sb.toString());
        } catch (Exception e) {
        }
    }

    // Wrappers of one page object (one ref) are equal, so a remove finds what an add registered.
    @Override
    public boolean equals(Object other) {
        return other instanceof OfflineDownloadsListenerProxy && ((OfflineDownloadsListenerProxy) other).ref == ref;
    }

    @Override
    public int hashCode() {
        // Returning ref keeps hashCode consistent with equals.
        return ref;
    }
}
