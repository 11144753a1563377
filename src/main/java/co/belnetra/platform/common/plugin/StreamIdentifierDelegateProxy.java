/*
 * Stands in on the Java side for a JavaScript StreamIdentifierDelegate. It holds only the integer
 * key under which the JavaScript object sits in vip.Player.StreamIdentifierDelegate.references.
 * Each callback builds a line of JavaScript that calls the matching method on that object and runs
 * it in the Cordova WebView.
 */
package co.belnetra.platform.common.plugin;

import android.webkit.WebView;

import co.belnetra.platform.common.StreamIdentifierDelegate;
import co.belnetra.platform.common.StreamProperties;

import com.dorberel.djinni.WebViewExecJs;

import org.apache.cordova.CordovaWebView;

public class StreamIdentifierDelegateProxy implements StreamIdentifierDelegate {
    private int ref;
    private CordovaWebView webView;

    StreamIdentifierDelegateProxy(CordovaWebView webView, int ref){
        this.webView = webView;
        this.ref =  ref;
    }

    /**
     * Builds a fresh proxy on each call and stores nothing, so two calls with the same ref give
     * distinct Java objects that address the same JavaScript object.
     */
    public static StreamIdentifierDelegateProxy fromJSON(CordovaWebView webView, int ref){
        return new StreamIdentifierDelegateProxy(webView, ref);
    }

    static int toJSON(StreamIdentifierDelegate object){
        // The cast requires a delegate made by this class, and any other implementation throws
        // ClassCastException. The key is returned exactly as JavaScript supplied it.
        return ((StreamIdentifierDelegateProxy) object).ref;
    }

    @Override
    public void streamIdentified(StreamProperties result){
        try {
            String obj = WebViewExecJs.jsonStringify(StreamPropertiesProxy.toJSON(result));
            // With ref 3 this builds
            // vip.Player.StreamIdentifierDelegate.references[3].streamIdentified(...), with the
            // properties from StreamPropertiesProxy inserted as a JSON literal.
            String js = "vip.Player.StreamIdentifierDelegate.references[" + ref + "].streamIdentified(" + obj + ")";
            // The Cordova view must be an android WebView for this cast to succeed.
            WebView view = (WebView) webView.getView();
            WebViewExecJs.execJs(view, js);
        } catch(Exception e){
        }
    }

    @Override
    public void streamUnknown(){
        try {
            String js = "vip.Player.StreamIdentifierDelegate.references[" + ref + "].streamUnknown()";
            WebView view = (WebView) webView.getView();
            WebViewExecJs.execJs(view, js);
        } catch(Exception e){
        }
    }

    @Override
    public void error(String result){
        try {
            String obj = WebViewExecJs.jsonStringify(result);
            // The message goes through jsonStringify before it is placed between the parentheses
            // of the call.
            String js = "vip.Player.StreamIdentifierDelegate.references[" + ref + "].error(" + obj + ")";
            WebView view = (WebView) webView.getView();
            WebViewExecJs.execJs(view, js);
        } catch(Exception e){
        }
    }

}
