/*
 * Immutable holder of an HTTP request's method, url, body bytes and headers map. The constructor
 * keeps the array and map it is given, so changes the caller makes to them later show through the
 * getters.
 */
package co.belnetra.platform.common;

import java.util.Map;

public class HttpRequest {
    final HttpMethod method;
    final String url;
    final byte[] body;
    final Map<String, String> headers;

    public HttpRequest(
                HttpMethod method,
                String url,
                byte[] body,
                Map<String, String> headers) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.headers = headers;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public byte[] getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * The body is left out, so only method, url and headers are printed.
     */
    @Override
    public String toString() {
        return "HttpRequest{" +
                "method=" + method +
                ",url=" + url +
                ",headers=" + headers +
                "}";
    }
}
