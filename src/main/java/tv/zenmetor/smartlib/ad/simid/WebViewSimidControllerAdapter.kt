package tv.zenmetor.smartlib.ad.simid

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient

import com.hippo.quickjs.android.JSObject

import tv.zenmetor.smartlib.engine.manager.LoggerManager

class WebViewSimidControllerAdapter : SimidControllerAdapterHandler() {

    companion object {
    }

    private var webView: WebView? = null

    private val interfaceName = "AndroidSmartLib"


    override fun checkSimidController(player: Any): Boolean = player is WebView

    override fun attachSimidController(adapter: JSObject, player: Any, origin: String?): Boolean {

        if (checkSimidController(player))  {
            super.attachSimidController(adapter, player, origin)

            if (origin == null) {
                LoggerManager.instance.printWarnLogs("BpkWebViewSimidControllerAdapter", "Messages origin not specified, use at your own risk")
            }

            webView = player as WebView

            //add Js listener
            Handler(Looper.getMainLooper()).post {
                webView?.apply {
                    addJavascriptInterface(this@WebViewSimidControllerAdapter, interfaceName)

            val script = """
                        console.log('Overriding from BpkWebViewSimidControllerAdapter');
                        var windowPostMessage = window.top.postMessage;
                        // When rewriting the method, make sure all params are passed as specified in https://developer.mozilla.org/en-US/docs/Web/API/Window/postMessage
                        window.top.postMessage = function(arg1, arg2, arg3) {

                            // Send messages to creative
                            if (arg3) {
                                windowPostMessage(arg1, arg2, arg3);
                            } else if (arg2) {
                                windowPostMessage(arg1, arg2);
                            } else {
                                windowPostMessage(arg1);
                            }
                        
                            // Send messages to app
                            try {    
                                Android.sendMessage(arg1);
                            } catch (e) {
                                
                            }
                            
                            // Send messages to SmartLib
                            if ('${origin}' === window.location.origin || '${origin}' === 'null') {
                                ${interfaceName}.onMessageReceived(arg1);
                            } else {
                                ${interfaceName}.onMessageRejected(window.location.origin);
                            }
                        };
                    """.trimIndent()

                    webViewClient = object : WebViewClient() {
                        override fun onPageFinished(view: WebView, url: String) {
                            evaluateJavascript("javascript:$script", null)
                        }
                    }
                }
            }

        }

        return false
    }

    override fun detachSimidController() {
        this.webView = null
        jsSimidControllerAdapter = null
        super.detachSimidController()
    }

    override val name: String
        get() = "WebView SIMID Controller"


    @JavascriptInterface
    final override fun onMessageReceived(message: String) {
        webView?.apply {
            super.onMessageReceived(message)
        }
    }

    @JavascriptInterface
    fun onMessageRejected(origin: String) {
        webView?.apply {
            LoggerManager.instance.printWarnLogs("BpkWebViewSimidControllerAdapter", "Message was meant for $origin, ignoring...")
        }
    }


}
