/*
 * Serves fixed byte bodies over HTTP on the loopback address for the download tests, and records
 * each request. One handler takes every path. It logs the request and drains its body, then waits
 * on the path's latch if one is set. After that it answers in a fixed order: redirect, then 404,
 * then HEAD, then GET with an optional Range. Tests fill the public maps before or during a run,
 * read requests afterwards and call close to stop.
 */
package com.cytavex.hss;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A loopback HTTP server for the download tests: each path answers its bytes (HEAD with their
 * length, a Range with that part), a path in moved a 302 to its Location, an unknown path 404; the
 * requests' paths are noted. A path in held waits for its latch before it answers.
 */
public final class MediaServer implements AutoCloseable {
    public final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();
    public final Map<String, String> moved = new ConcurrentHashMap<>();
    private final HttpServer server;

    public MediaServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The request is logged before any hold, so a test can see that a held request has
            // arrived.
            requests.add(exchange.getRequestMethod() + " " + path);
            exchange.getRequestBody().readAllBytes();
            CountDownLatch latch = held.get(path);
            if (latch != null) {
                try {
                    // Blocks only this request's thread until the test counts the latch down; the
                    // cached pool set below keeps other requests answered meanwhile.
                    latch.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            byte[] body = bodies.get(path);
            // A redirect is checked before the body, so a moved path redirects even if it has
            // bytes.
            if (moved.containsKey(path)) {
                exchange.getResponseHeaders().set("Location", moved.get(path));
                // A length of -1 sends no body.
                exchange.sendResponseHeaders(302, -1);
            } else if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else if (exchange.getRequestMethod().equals("HEAD")) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                exchange.sendResponseHeaders(200, -1);
            } else {
                String range = exchange.getRequestHeaders().getFirst("Range");
                int from = 0;
                int to = body.length - 1;
                // For a 100-byte body, "bytes=10-" gives from 10 and to 99, so 90 bytes and "bytes
                // 10-99/100"; "bytes=10-500" clamps to 99 the same way.
                if (range != null && range.startsWith("bytes=")) {
                    String[] bounds = range.substring(6).split("-");
                    from = Integer.parseInt(bounds[0]);
                    if (bounds.length > 1 && !bounds[1].isEmpty()) to = Math.min(to, Integer.parseInt(bounds[1]));
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
                }
                // Any Range header makes the status 206; otherwise the full body goes out with
                // 200.
                exchange.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body, from, to - from + 1);
                }
            }
            exchange.close();
        });
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // A delay of 0 stops at once, without waiting for open exchanges.
        server.stop(0);
    }
}
