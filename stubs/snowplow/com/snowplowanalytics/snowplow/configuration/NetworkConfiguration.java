/* Stand-in for the Snowplow tracker's collector setting (see com/snowplowanalytics/snowplow/Snowplow.java). */
package com.snowplowanalytics.snowplow.configuration;

public class NetworkConfiguration {
    private final String endpoint;

    /** The collector's address; "https://" is put before one given without a scheme. */
    public NetworkConfiguration(String endpoint) {
        this.endpoint = endpoint.contains("://") ? endpoint : "https://" + endpoint;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
