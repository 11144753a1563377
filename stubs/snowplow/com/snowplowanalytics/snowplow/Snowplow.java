/*
 * Stand-in for the Snowplow Android tracker 6 (com.snowplowanalytics:snowplow-android-tracker;
 * Maven Central serves only 1.7.1, with another API); only what the delta app calls. A tracker
 * sends each page view at once to the collector it is configured with, as a GET of the Snowplow
 * tracker protocol ("/i"), on a thread of its own; nothing is queued, retried or tracked
 * automatically, and the TrackerConfiguration switches are taken but not acted on.
 * subscribeToWebViewEvents lets the page send page views through the JavaScript interface
 * "SnowplowWebInterface" to the last tracker created.
 */
package com.snowplowanalytics.snowplow;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration;
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration;
import com.snowplowanalytics.snowplow.controller.TrackerController;
import com.snowplowanalytics.snowplow.event.PageView;

public class Snowplow {
    private static TrackerController defaultTracker;

    public static synchronized TrackerController createTracker(Context context, String namespace,
            NetworkConfiguration network, TrackerConfiguration tracker) {
        defaultTracker = new TrackerController(namespace, network, tracker);
        return defaultTracker;
    }

    public static void subscribeToWebViewEvents(WebView webView) {
        webView.addJavascriptInterface(new WebViewInterface(), "SnowplowWebInterface");
    }

    /** What the page calls. */
    public static class WebViewInterface {
        @JavascriptInterface
        public void trackPageView(String pageUrl, String pageTitle, String referrer) {
            TrackerController tracker;
            synchronized (Snowplow.class) {
                tracker = defaultTracker;
            }
            if (tracker != null) {
                tracker.track(new PageView(pageUrl).pageTitle(pageTitle).referrer(referrer));
            }
        }
    }
}
