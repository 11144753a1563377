/*
 * Serves fixed bytes for each request path over HTTP on the loopback interface at a free port, so
 * tests can run real HTTP clients with no outside network. Tests fill bodies and contentTypes
 * before sending requests. The handler runs on a cached thread pool and stores the latest
 * request's method, URI, headers and body in volatile fields for the test thread to read. url
 * builds the address to request, and close stops the server.
 */
package co.belnetra.platform;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/** A loopback HTTP server answering each path with fixed bytes, and noting the last request. */
final class Loopback implements AutoCloseable {
    /**
     * Keyed by the URI path alone, so a query string is ignored. A path with no entry gets a 404
     * with the body "not found".
     */
    final Map<String, byte[]> bodies = new HashMap<>();
    final Map<String, String> contentTypes = new HashMap<>();
    volatile String lastMethod;
    volatile String lastUri;
    /**
     * Header names are lowercased and only the first value of each name is kept, so tests look up
     * "x-key" and not "X-Key".
     */
    volatile Map<String, String> lastHeaders;
    volatile byte[] lastBody;
    private final HttpServer server;

    Loopback() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            lastMethod = exchange.getRequestMethod();
            lastUri = exchange.getRequestURI().toString();
            Map<String, String> headers = new HashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            lastHeaders = headers;
            lastBody = exchange.getRequestBody().readAllBytes();
            byte[] body = bodies.get(exchange.getRequestURI().getPath());
            exchange.getResponseHeaders().add("Content-Type", contentTypes.getOrDefault(exchange.getRequestURI().getPath(), "application/octet-stream"));
            exchange.getResponseHeaders().add("X-Served-By", "loopback");
            if (body == null) {
                byte[] notFound = "not found".getBytes();
                exchange.sendResponseHeaders(404, notFound.length);
                exchange.getResponseBody().write(notFound);
            } else {
                // A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked
                // body of unknown length.
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
