/*
 * Runs a script in a WebView on the main thread, blocks the calling thread up to one second for
 * the result, then turns the JSON text the WebView hands back into a Java value; jsonStringify
 * goes the other way. The callback object serves both as the monitor waited on and as the one that
 * notifies.
 */
package com.dorberel.djinni;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewExecJs {
  public static Object execJs(WebView webView, final String script) {
    final AtomicReference<String> atomJsonRet = new AtomicReference();
    atomJsonRet.set(null);
    final Handler handler = new Handler(Looper.getMainLooper());
    final ValueCallback<String> callback = new ValueCallback<String>() {
      @Override
      public synchronized void onReceiveValue(String value) {
        atomJsonRet.set(value);
        notify();
      }
    };

    try {
      synchronized (callback) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            webView.evaluateJavascript(script, callback);
          }
        });

        // Holding the callback lock while posting means onReceiveValue, itself synchronized,
        // cannot notify before wait releases the lock; if the second passes with no result, ret
        // stays null and null is returned.
        callback.wait(1000L);
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return null;
    }

    String ret = atomJsonRet.get();
    if (ret == null) {
      return null;
    }

    if (ret.equals("null")) {
      return null;
    }

    if (ret.equals("true")) {
      return true;
    }

    if (ret.equals("false")) {
      return false;
    }

    // A string result is returned as raw JSON text, with its quotes and escapes still in place.
    if (ret.startsWith("\"")) {
      return ret;
    }

    if (ret.startsWith("{")) {
      try {
        final JSONObject jsonObject = new JSONObject(ret);
        return jsonObject;
      } catch (JSONException e) {
        return null;
      }
    }

    if (ret.startsWith("[")) {
      try {
        final JSONArray jsonArray = new JSONArray(ret);
        return jsonArray;
      } catch (JSONException e) {
        return null;
      }
    }

    // For example, "2.5" and "1e3" become Double 2.5 and 1000.0, while "42" falls through to Long
    // 42.
    if (ret.contains(".") || ret.contains("e") || ret.contains("E")) {
      return Double.parseDouble(ret);
    }

    return Long.parseLong(ret);
  }

  public static String jsonStringify(Object json) {
    if (json instanceof String) {
      return JSONObject.quote((String)json);
    }
    return json.toString();
  }
}
