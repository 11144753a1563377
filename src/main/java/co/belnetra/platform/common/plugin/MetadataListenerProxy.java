/*
 * Stands in on the Java side for a metadata listener that lives in page script and is identified
 * by ref. Each onMetadata call becomes a script call on
 * vip.Player.MetadataListener.references[ref], which runs in the Cordova WebView.
 */
package co.belnetra.platform.common.plugin;

import android.webkit.WebView;

import co.belnetra.platform.common.MetadataListener;

import com.dorberel.djinni.WebViewExecJs;

import java.util.HashMap;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class MetadataListenerProxy implements MetadataListener {

    private int ref;
    private CordovaWebView webView;

    MetadataListenerProxy(CordovaWebView webView, int ref) {
        this.webView = webView;
        this.ref = ref;
    }

    public static MetadataListenerProxy fromJSON(CordovaWebView webView, int ref) {
        return new MetadataListenerProxy(webView, ref);
    }

    static int toJSON(MetadataListener value) {
        // Only works for wrappers made by fromJSON; any other MetadataListener throws
        // ClassCastException.
        return ((MetadataListenerProxy) value).ref;
    }

    @Override
    public void onMetadata(HashMap<String, String> metadata) {
        try {
StringBuilder sb = new StringBuilder();
// For ref 3 the script begins vip.Player.MetadataListener.references[3].onMetadata( and is
// followed by the metadata map as JSON text.
sb.append("vip.Player.MetadataListener.references[").append(ref).append("].onMetadata(");
String jsonString_metadata = WebViewExecJs.jsonStringify(new JSONObject(metadata));
sb.append(jsonString_metadata);
sb.append(")");
WebViewExecJs.execJs((WebView)webView.getView(), sb.toString());
        } catch (Exception e) {
        }
    }

    // Wrappers of one page object (one ref) are equal, so a remove finds what an add registered.
    @Override
    public boolean equals(Object other) {
        return other instanceof MetadataListenerProxy && ((MetadataListenerProxy) other).ref == ref;
    }

    /**
     * Returning ref keeps hashCode consistent with equals.
     */
    @Override
    public int hashCode() {
        return ref;
    }
}
