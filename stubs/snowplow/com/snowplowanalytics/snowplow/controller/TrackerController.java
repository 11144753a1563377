/*
 * Stand-in for the Snowplow tracker (see com/snowplowanalytics/snowplow/Snowplow.java): sends each
 * event to the collector as a GET of the tracker protocol, on a thread of its own.
 */
package com.snowplowanalytics.snowplow.controller;

import android.net.Uri;
import android.util.Log;

import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration;
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration;
import com.snowplowanalytics.snowplow.event.PageView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TrackerController {
    private final String namespace;
    private final NetworkConfiguration network;
    private final TrackerConfiguration tracker;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    public TrackerController(String namespace, NetworkConfiguration network, TrackerConfiguration tracker) {
        this.namespace = namespace;
        this.network = network;
        this.tracker = tracker;
    }

    /** Sends the page view and returns its event id. */
    public UUID track(PageView event) {
        UUID id = UUID.randomUUID();
        Uri.Builder uri = Uri.parse(network.getEndpoint()).buildUpon().appendPath("i")
                .appendQueryParameter("e", "pv")
                .appendQueryParameter("url", event.getPageUrl())
                .appendQueryParameter("page", event.getPageTitle());
        if (event.getReferrer() != null) {
            uri.appendQueryParameter("refr", event.getReferrer());
        }
        String address = uri.appendQueryParameter("aid", tracker.getAppId())
                .appendQueryParameter("tna", namespace)
                .appendQueryParameter("p", "mob")
                .appendQueryParameter("eid", id.toString())
                .appendQueryParameter("dtm", String.valueOf(System.currentTimeMillis()))
                .build().toString();
        // Unlike the Snowplow tracker, which by default stores events, batches them by POST and
        // retries failures, this stub sends one GET per event and only logs a failed one.
        sender.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                int status = connection.getResponseCode();
                connection.disconnect();
                if (status >= 300) {
                    Log.w("Snowplow", "Collector answered " + status + " to event " + id);
                }
            } catch (Exception e) {
                Log.w("Snowplow", "Event " + id + " not sent", e);
            }
        });
        return id;
    }
}
