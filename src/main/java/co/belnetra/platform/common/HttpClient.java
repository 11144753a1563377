/*
 * Declares HTTP operations: URL parsing and encoding, and requests reported to an HttpHandler,
 * optionally also to an HttpDataHandler. It also covers checking for and waiting on pending
 * requests, and cancelling.
 */
package co.belnetra.platform.common;

public interface HttpClient {

    HttpUrl urlParse(String url);

    String urlEncode(String raw);

    void execute(HttpRequest request,
            HttpHandler callback);

    void executeWithDataHandler(HttpRequest request,
            HttpHandler httpHandler,
            HttpDataHandler dataHandler);

    void executePool(HttpRequest request,
            HttpHandler httpHandler,
            HttpDataHandler dataHandler);

    boolean pendingRequests();

    void runAndWaitForRequests();

    void cancel();
}
