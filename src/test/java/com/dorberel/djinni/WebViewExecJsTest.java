/*
 * Tests how WebViewExecJs.execJs turns the text a page's script returns into Java values, and how
 * jsonStringify writes values out. pageAnswering gives a WebView that hands its fixed JSON text to
 * the callback at once. exec calls execJs on a pool thread and keeps the main looper idling until
 * the future completes, then returns the decoded value.
 */
package com.dorberel.djinni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewExecJsTest {

    /** A page whose script evaluates to the given JSON text. */
    private static WebView pageAnswering(String json) {
        return new WebView(RuntimeEnvironment.getApplication()) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                callback.onReceiveValue(json);
            }
        };
    }

    /** Runs execJs off the main thread, as the plugin proxies do, while the main looper turns. */
    private static Object exec(String json) throws Exception {
        WebView webView = pageAnswering(json);
        // supplyAsync runs on the common pool, so the test thread stays free to turn the main
        // looper.
        CompletableFuture<Object> result = CompletableFuture.supplyAsync(() -> WebViewExecJs.execJs(webView, "f()"));
        // Idling every 5 ms lets anything execJs posts to the main thread run; the loop ends only
        // when execJs returns.
        while (!result.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return result.get();
    }

    @Test
    public void decodesEachKindOfValueThePageHandsBack() throws Exception {
        // Whole numbers come back as Long and decimals as Double; a string keeps its JSON quotes.
        assertEquals(42L, exec("42"));
        assertEquals(1.5, exec("1.5"));
        assertEquals(true, exec("true"));
        assertNull(exec("null"));
        assertEquals("\"abc\"", exec("\"abc\""));
        assertEquals(1, ((JSONObject) exec("{\"a\":1}")).getInt("a"));
        assertEquals(2, ((JSONArray) exec("[1,2]")).length());
    }

    @Test
    public void aMalformedObjectGivesNull() throws Exception {
        // A malformed object decodes to null instead of throwing.
        assertNull(exec("{broken"));
    }

    @Test
    public void stringifyQuotesStringsAndKeepsJson() throws Exception {
        // Strings are quoted, with the inner quote escaped as \".
        assertEquals("\"a\\\"b\"", WebViewExecJs.jsonStringify("a\"b"));
        assertTrue(WebViewExecJs.jsonStringify(new JSONObject("{\"a\":1}")).contains("\"a\":1"));
    }
}
