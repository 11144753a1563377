// Stand-in for the Tucano app's back end (its middleware server cannot be had): a loopback HTTP
// server speaking the app's reply envelope {"status", "result", "error": {"code", "message"}}. It
// answers from its data files (stubs/backend/data): GET /config?platform=P gives the configuration
// of platform P from config.json.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class BackendServer implements Closeable {
    private final HttpServer server;
    private final JsonObject configs;

    /** Listens on a free loopback port. */
    public BackendServer(Path dataDir) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataDir.resolve("config.json"))) {
            configs = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config", this::config);
        server.createContext("/", exchange -> reply(exchange, 404, error(404, "Unknown service " + exchange.getRequestURI().getPath())));
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void config(HttpExchange exchange) throws IOException {
        String platform = query(exchange, "platform");
        JsonElement config = platform == null ? null : configs.get(platform);
        if (config == null) {
            reply(exchange, 200, error(2, "No configuration for platform " + platform));
            return;
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", true);
        envelope.add("result", config);
        reply(exchange, 200, envelope);
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && parts[0].equals(name)) {
                return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", false);
        envelope.add("error", error);
        return envelope;
    }

    private static void reply(HttpExchange exchange, int status, JsonObject envelope) throws IOException {
        byte[] body = envelope.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
