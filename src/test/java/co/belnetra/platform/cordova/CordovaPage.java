package co.belnetra.platform.cordova;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsPromptResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONTokener;
import org.robolectric.Robolectric;

/**
 * The web page's side of the Cordova bridge in the host: what cordova.js sends through
 * _cordovaNative, and the plugin results it decodes from the message queue.
 */
public final class CordovaPage {
    /** One plugin result for a callback id. */
    public static final class Reply {
        public boolean ok;
        public boolean keep;
        public Object value;
    }

    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    public final SystemWebView webView = activity.findViewById(100);
    public final CordovaWebView cordovaWebView = webView.getCordovaWebView();
    private final ExposedJsApi api = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
    private final int secret;
    private final List<String[]> received = new ArrayList<>();
    private int nextId;

    public CordovaPage() {
        // The page starts loading, as a real one does, before its script opens the bridge.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://localhost/index.html", null);
        // cordova.js: prompt("", "gap_init:0") opens the bridge (mode 0: the page polls) and
        // answers its secret.
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "https://localhost/", "", "gap_init:0", result);
        secret = Integer.parseInt(result.getStringResult());
        // The page has loaded, as a real one would; otherwise Cordova's load timeout would show
        // its error dialog later, over whatever test runs then.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://localhost/index.html");
    }

    /** cordova.exec(service, action, args); returns the callback id. */
    public String exec(String service, String action, Object... args) throws Exception {
        String callbackId = service + nextId++;
        decode(api.exec(secret, service, action, callbackId, new JSONArray(args).toString()));
        return callbackId;
    }

    /** Every result sent so far for the callback id, in order. */
    public List<Reply> replies(String callbackId) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        decode(api.retrieveJsMessages(secret, false));
        List<Reply> replies = new ArrayList<>();
        for (String[] message : received) {
            if (message[1].equals(callbackId)) {
                Reply reply = new Reply();
                reply.ok = message[0].charAt(0) == 'S';
                reply.keep = message[0].charAt(1) == '1';
                reply.value = payload(message[2]);
                replies.add(reply);
            }
        }
        return replies;
    }

    /** The single value of the last result for the callback id. */
    public Object value(String callbackId) throws Exception {
        List<Reply> replies = replies(callbackId);
        return replies.get(replies.size() - 1).value;
    }

    /**
     * Runs call off the main thread, as native code calls the JS-backed proxies, answers its
     * script with the page's JSON answer, and returns {script, the call's result}.
     */
    public Object[] answer(String answer, Callable<Object> call) throws Exception {
        CompletableFuture<Object> result = CompletableFuture.supplyAsync(() -> {
            try {
                return call.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Object before = shadowOf(webView).getLastEvaluatedJavascriptCallback();
        String script = null;
        while (!result.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (script == null && shadowOf(webView).getLastEvaluatedJavascriptCallback() != before) {
                script = shadowOf(webView).getLastEvaluatedJavascript();
                shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(answer);
            }
            Thread.sleep(5);
        }
        return new Object[] {script, result.get()};
    }

    /** Splits "<length> <message>..." into {"S1<status>" or "F0<status>", callback id, payload}. */
    private void decode(String messages) {
        while (messages != null && !messages.isEmpty()) {
            int space = messages.indexOf(' ');
            int end = space + 1 + Integer.parseInt(messages.substring(0, space));
            String message = messages.substring(space + 1, end);
            messages = messages.substring(end);
            if (message.charAt(0) != 'J') {
                received.add(message.split(" ", 3));
            }
        }
    }

    private static Object payload(String encoded) throws Exception {
        switch (encoded.charAt(0)) {
            case 's': return encoded.substring(1);
            case 'n': return Double.valueOf(encoded.substring(1));
            case 't': return true;
            case 'f': return false;
            case 'N': return null;
            default: return new JSONTokener(encoded).nextValue();
        }
    }
}
