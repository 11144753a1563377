/*
 * Serves fixed replies from a JDK HttpServer on a loopback port chosen by the system, for the
 * player tests. bodies maps a request path to its reply, and requests notes every exchange in
 * arrival order. Tests fill bodies before triggering the client and read requests afterwards. Both
 * collections are concurrent because the handler runs on the server's threads while the tests read
 * them.
 */
package tv.molotov.android.player;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** A loopback HTTP server: each path answers with fixed bytes; every request is noted. */
public final class LicenceServer implements AutoCloseable {
    public static final class Request {
        public String method;
        public String uri;
        public com.sun.net.httpserver.Headers headers;
        public byte[] body;
    }

    public final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public LicenceServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back; a backlog of 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.uri = exchange.getRequestURI().toString();
            request.headers = exchange.getRequestHeaders();
            request.body = exchange.getRequestBody().readAllBytes();
            requests.add(request);
            // Only the path is used for the lookup, so a query string such as ?x=1 still finds
            // /provision.
            byte[] body = bodies.get(exchange.getRequestURI().getPath());
            if (body == null) {
                // An unknown path gets a 404 with no body, which is what the -1 length means.
                exchange.sendResponseHeaders(404, -1);
            } else {
                // A zero-length body is declared as -1, meaning no response body, because 0 would
                // ask the JDK server for chunked encoding.
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // Stops at once, with no delay for exchanges still in progress.
        server.stop(0);
    }
}
