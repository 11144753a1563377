/*
 * Holds one HTTP result, fixed at construction with no checks. It carries the status and message,
 * the body both as text and as raw bytes, the headers, a redirect string, and the HttpRequest it
 * answers.
 */
package co.belnetra.platform.common;

import java.util.HashMap;

public class HttpResponse {

public HttpResponse(
        final int status,
        final String message,
        final String body,
        final byte[] raw,
        final HashMap<String, String> headers,
        final String redirected,
        final HttpRequest request) {
    this.status = status;
    this.message = message;
    this.body = body;
    // Stored by reference, and getRaw returns the same array, so changes by any holder show up
    // here.
    this.raw = raw;
    // The HashMap is kept and returned by reference. Adding or removing entries through getHeaders
    // changes this response for every holder.
    this.headers = headers;
    this.redirected = redirected;
    this.request = request;
}

    final int status;

    public int getStatus() {
        return this.status;
    }
    final String message;

    public String getMessage() {
        return this.message;
    }
    final String body;

    public String getBody() {
        return this.body;
    }
    final byte[] raw;

    public byte[] getRaw() {
        return this.raw;
    }
    final HashMap<String, String> headers;

    public HashMap<String, String> getHeaders() {
        return this.headers;
    }
    final String redirected;

    public String getRedirected() {
        return this.redirected;
    }
    final HttpRequest request;

    public HttpRequest getRequest() {
        return this.request;
    }

    @Override
    public String toString() {
        // body prints in full, while raw prints only its array identity text. headers prints
        // through HashMap's own format, {key=value, ...}.
        return "HttpResponse" + "{"
                + "status=" + this.status
                + "," + "message=" + this.message
                + "," + "body=" + this.body
                + "," + "raw=" + this.raw
                + "," + "headers=" + this.headers
                + "," + "redirected=" + this.redirected
                + "," + "request=" + this.request
                + "}";
    }
}
