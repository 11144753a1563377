/*
 * Stand-in for the Snowplow tracker's settings (see com/snowplowanalytics/snowplow/Snowplow.java):
 * the app id is sent with each event; the switches are taken but not acted on.
 */
package com.snowplowanalytics.snowplow.configuration;

public class TrackerConfiguration {
    private final String appId;

    public TrackerConfiguration(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public TrackerConfiguration sessionContext(boolean on) {
        return this;
    }

    public TrackerConfiguration platformContext(boolean on) {
        return this;
    }

    public TrackerConfiguration applicationContext(boolean on) {
        return this;
    }

    public TrackerConfiguration lifecycleAutotracking(boolean on) {
        return this;
    }

    public TrackerConfiguration screenContext(boolean on) {
        return this;
    }

    public TrackerConfiguration screenViewAutotracking(boolean on) {
        return this;
    }

    public TrackerConfiguration exceptionAutotracking(boolean on) {
        return this;
    }
}
