/*
 * Immutable holder of a url split into scheme, host, port, path and query parameters. Nothing is
 * parsed or checked here, so each part is exactly what the caller passed. The parameters map is
 * kept by reference, and as a Map it holds one value per name.
 */
package co.belnetra.platform.common;

import java.util.Map;

public class HttpUrl {
    final String scheme;
    final String host;
    final int port;
    final String path;
    final Map<String, String> parameters;

    public HttpUrl(
                String scheme,
                String host,
                int port,
                String path,
                Map<String, String> parameters) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
        this.path = path;
        this.parameters = parameters;
    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getPath() {
        return path;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        return "HttpUrl{" +
                "scheme=" + scheme +
                ",host=" + host +
                ",port=" + port +
                ",path=" + path +
                ",parameters=" + parameters +
                "}";
    }
}
