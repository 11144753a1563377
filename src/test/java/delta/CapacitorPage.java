package delta;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web page's side of the Capacitor bridge in delta.MainActivity: the messages native-bridge.js
 * posts to the "androidBridge" interface, and the results the bridge hands back to
 * window.Capacitor.fromNative. Robolectric's device has no WebView package, so it gets one first.
 * Tests using it add {@link PageWebView} to their shadows.
 */
public final class CapacitorPage {
    private static final String FROM_NATIVE = "window.Capacitor.fromNative(";

    /** Keeps every script the bridge runs in the page, where Robolectric keeps only the last. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    public final MainActivity activity;
    private final MessageHandler androidBridge;
    private final PageWebView page;
    private final Map<String, Integer> seen = new HashMap<>();
    private int nextId;

    public CapacitorPage() {
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0.6099.230";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.getBridge().getWebView();
        androidBridge = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
        page = Shadow.extract(webView);
    }

    /** Capacitor.Plugins[pluginId][methodName](options) in the page; returns its callback id. */
    public String call(String pluginId, String methodName, JSONObject options) throws Exception {
        String callbackId = String.valueOf(++nextId);
        androidBridge.postMessage(new JSONObject().put("callbackId", callbackId)
                .put("pluginId", pluginId).put("methodName", methodName)
                .put("options", options).toString());
        return callbackId;
    }

    /** The next result sent for the callback id: {success, data or error, save, ...}. */
    public JSONObject next(String callbackId) throws Exception {
        int index = seen.getOrDefault(callbackId, 0);
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            List<JSONObject> results = results(callbackId);
            if (results.size() > index) {
                seen.put(callbackId, index + 1);
                return results.get(index);
            }
            Thread.sleep(5);
        }
        fail("no result for callback " + callbackId);
        return null;
    }

    /** The data of the next result, which must be a success. */
    public JSONObject resolved(String callbackId) throws Exception {
        JSONObject result = next(callbackId);
        if (!result.getBoolean("success")) {
            fail("rejected: " + result);
        }
        return result.optJSONObject("data");
    }

    /** The message of the next result, which must be a rejection. */
    public String rejected(String callbackId) throws Exception {
        JSONObject result = next(callbackId);
        if (result.getBoolean("success")) {
            fail("resolved: " + result);
        }
        return result.getJSONObject("error").getString("message");
    }

    private List<JSONObject> results(String callbackId) throws Exception {
        List<JSONObject> results = new ArrayList<>();
        for (String script : page.scripts) {
            if (script.startsWith(FROM_NATIVE)) {
                JSONObject result = new JSONObject(script.substring(FROM_NATIVE.length(), script.length() - 1));
                if (result.getString("callbackId").equals(callbackId)) {
                    results.add(result);
                }
            }
        }
        return results;
    }
}
