/*
 * Immutable record of what was learned about a stream: URL, StreamType, DRM scheme, DRM server and
 * company. StreamIdentifierDelegate.streamIdentified receives one of these. The five values are
 * set once by the constructor and returned unchanged by the getters.
 */
package co.belnetra.platform.common;

/** Stream properties. */
public class StreamProperties {
    /** Url of the identified stream. */
    final String url;

    /** Stream type of the identified stream. */
    final StreamType type;

    /** DRM scheme. */
    final String scheme;

    /** DRM server. */
    final String server;

    /** Company. */
    final String company;

    /**
     * Arguments are stored without checks, so a null stays null and prints as null in toString.
     */
    public StreamProperties(
                String url,
                StreamType type,
                String scheme,
                String server,
                String company) {
        this.url = url;
        this.type = type;
        this.scheme = scheme;
        this.server = server;
        this.company = company;
    }

    public String getUrl() {
        return url;
    }

    public StreamType getType() {
        return type;
    }

    public String getScheme() {
        return scheme;
    }

    public String getServer() {
        return server;
    }

    public String getCompany() {
        return company;
    }

    @Override
    public String toString() {
        return "StreamProperties{" +
                "url=" + url +
                ",type=" + type +
                ",scheme=" + scheme +
                ",server=" + server +
                ",company=" + company +
                "}";
    }
}
