/*
 * Connects an Android WebView that shows SIMID content to the JavaScript adapter. On attach, it
 * posts work to the main thread that registers a web message listener. The listener passes a
 * message on only when the sending page's origin matches the optional origin filter. The same work
 * installs a WebViewClient that wraps window.top.postMessage after every page load, so each
 * message also reaches that listener. Without WEB_MESSAGE_LISTENER support, neither is installed
 * and no messages are read. Detaching clears the WebView, which stops both forwarding and
 * rejection logging.
 */
package tv.zenmetor.smartlib.ad.simid

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature

import com.hippo.quickjs.android.JSObject

import tv.zenmetor.smartlib.engine.manager.LoggerManager

class WebViewSimidControllerAdapter : SimidControllerAdapterHandler() {

    companion object {
    }

    private var webView: WebView? = null

    /**
     * This is the name under which the listener object is injected into pages; the injected script
     * calls postMessage on it.
     */
    private val interfaceName = "AndroidSmartLib"


    override fun checkSimidController(player: Any): Boolean = player is WebView

    override fun attachSimidController(adapter: JSObject, player: Any, origin: String?): Boolean {

        if (checkSimidController(player))  {
            super.attachSimidController(adapter, player, origin)

            // A null origin accepts messages from every page.
            if (origin == null) {
                LoggerManager.instance.printWarnLogs("BpkWebViewSimidControllerAdapter", "Messages origin not specified, use at your own risk")
            }

            // This is set before posting and read again inside the posted task, so a detach that
            // happens first makes the task do nothing.
            webView = player as WebView

            //add Js listener
            Handler(Looper.getMainLooper()).post {
                webView?.apply {
                    if (!WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
                        LoggerManager.instance.printWarnLogs("BpkWebViewSimidControllerAdapter", "WebView cannot tell which page sends a message, messages are not read")
                        return@post
                    }

                    // The WebView itself names the sending page's origin, which no page script can change.
                    WebViewCompat.addWebMessageListener(this, interfaceName, setOf("*")) { _, message, sourceOrigin, _, _ ->
                        if (origin == null || origin == sourceOrigin.toString()) {
                            message.data?.let { onMessageReceived(it) }
                        } else {
                            onMessageRejected(sourceOrigin.toString())
                        }
                    }

            // The wrapper keeps normal page behaviour by calling the saved original with as many
            // arguments as were given. It then calls Android.sendMessage, ignoring any error, and
            // finally sends the message as a string to the listener.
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
                            
                            // Send messages to SmartLib, which checks their origin
                            ${interfaceName}.postMessage(String(arg1));
                        };
                    """.trimIndent()

                    // This replaces any WebViewClient set earlier. Because the script runs after
                    // each finished load, new pages get the wrapper again.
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


    /**
     * Messages are dropped once detach has cleared the WebView.
     */
    final override fun onMessageReceived(message: String) {
        webView?.apply {
            super.onMessageReceived(message)
        }
    }

    /**
     * This only logs, and only while a WebView is attached.
     */
    fun onMessageRejected(origin: String) {
        webView?.apply {
            LoggerManager.instance.printWarnLogs("BpkWebViewSimidControllerAdapter", "Message was meant for $origin, ignoring...")
        }
    }


}
