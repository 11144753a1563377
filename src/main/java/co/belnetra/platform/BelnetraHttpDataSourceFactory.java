package co.belnetra.platform;

import androidx.media3.datasource.HttpDataSource;

import co.belnetra.platform.common.StreamInterface;

/**
 * Builds BelnetraHttpDataSource instances with fixed user agent, timeouts and redirect policy, each
 * taking the stream set when it is created.
 */
public final class BelnetraHttpDataSourceFactory extends HttpDataSource.BaseFactory {

    private final String userAgent;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final boolean allowCrossProtocolRedirects;
    private StreamInterface stream;

    public BelnetraHttpDataSourceFactory(String userAgent, int connectTimeoutMillis, int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
        super();
        this.userAgent = userAgent;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    /**
     * Affects only data sources created afterwards. If it is never set, belnetra: URIs throw in open.
     */
    void setStream(StreamInterface stream) {
        this.stream = stream;
    }

    @Override
    protected BelnetraHttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        // No content-type predicate is passed.
        return new BelnetraHttpDataSource(
                this.stream,
                this.userAgent,
                null,
                this.connectTimeoutMillis,
                this.readTimeoutMillis,
                this.allowCrossProtocolRedirects,
                defaultRequestProperties);
    }
}
