/*
 * Connects web calls to the Snowplow tracker: initialize builds a tracker from namespace, endpoint
 * and appId and then, on the UI thread, subscribes the app's WebView to Snowplow events;
 * trackPageView sends a page view through the stored tracker. The tracker field is the only shared
 * state, so initialize must get at least as far as tracker creation before any page view can be
 * sent.
 */
package delta.Snowplow;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.snowplowanalytics.snowplow.Snowplow;
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration;
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration;
import com.snowplowanalytics.snowplow.controller.TrackerController;
import com.snowplowanalytics.snowplow.event.PageView;

@CapacitorPlugin(name = "Snowplow")
public class SnowplowPlugin extends Plugin {
  /**
   * Null until createTracker returns; a later initialize replaces it.
   */
  private TrackerController tracker;

  @PluginMethod
  public void initialize(PluginCall call) {
    String namespace = call.getString("namespace");
    String endpoint = call.getString("endpoint");
    String appId = call.getString("appId");

    // Missing and empty values are both rejected, before any tracker work starts.
    if (endpoint == null || appId == null || namespace == null ||
        endpoint.isEmpty() || appId.isEmpty() || namespace.isEmpty()) {
      call.reject("Missing required parameters");
      return;
    }

    try {
      // 创建网络配置和跟踪器配置
      final NetworkConfiguration networkConfiguration = new NetworkConfiguration(endpoint);
      final TrackerConfiguration trackerConfiguration = new TrackerConfiguration(appId)
          .sessionContext(true)
          .platformContext(true)
          .applicationContext(true)
          .lifecycleAutotracking(true)
          .screenContext(true)
          .screenViewAutotracking(true)
          .exceptionAutotracking(true);

      // 创建跟踪器实例
      tracker = Snowplow.createTracker(
          getContext(),
          namespace,
          networkConfiguration,
          trackerConfiguration);

      // 在 UI 线程上执行
      getBridge().getActivity().runOnUiThread(() -> {
        // The WebView needs the UI thread. The call settles here, once the subscription is done.
        try {
          // 订阅 WebView 事件
          Snowplow.subscribeToWebViewEvents(getBridge().getWebView());
          call.resolve();
        } catch (Exception e) {
          // The tracker is already set by now, so page views still work even though this
          // initialize call is rejected.
          call.reject("Failed to subscribe to WebView events", e);
        }
      });
    } catch (Exception e) {
      // Catches only configuration and tracker-creation errors; the UI-thread task runs later and
      // handles its own.
      call.reject("Failed to initialize Snowplow", e);
    }
  }

  @PluginMethod
  public void trackPageView(PluginCall call) {
    if (tracker == null) {
      call.reject("Tracker not initialized");
      return;
    }

    String pageUrl = call.getString("pageUrl");
    String pageTitle = call.getString("pageTitle");
    String referrer = call.getString("referrer");

    // Both url and title must be present, though empty strings pass; referrer is optional.
    if (pageUrl != null && pageTitle != null) {
      try {
        PageView pageView = new PageView(pageUrl);
        pageView.pageTitle(pageTitle);
        if (referrer != null) {
          pageView.referrer(referrer);
        }
        tracker.track(pageView);
        call.resolve();
      } catch (Exception e) {
        call.reject("Failed to track page view", e);
      }
    } else {
      call.reject("pageUrl or pageTitle is required for native page views");
    }
  }
}
