// Stand-in for the Tucano app's back end (its middleware server cannot be had): a loopback HTTP
// server speaking the app's reply envelope {"status", "result", "error": {"code", "message"}}. It
// answers from its data files (stubs/backend/data): GET /config?platform=P gives the configuration
// of platform P from config.json. The user service answers from users.json, kept in memory: logins
// (credentials, a code an authorization page handed out) open a session whose token later calls
// carry in the authToken header, within the account's number of devices; the account details,
// profiles (and the choice of one), parental code and logout act on the session's user; the
// network check tells whether an address is on the operator's networks.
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
import java.util.HashMap;
import java.util.Map;

public final class BackendServer implements Closeable {
    private final HttpServer server;
    private final JsonObject configs;
    private final JsonObject users;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private int sessionCount;

    /** Listens on a free loopback port. */
    public BackendServer(Path dataDir) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataDir.resolve("config.json"))) {
            configs = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        try (Reader reader = Files.newBufferedReader(dataDir.resolve("users.json"))) {
            users = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server.createContext("/config", this::config);
        server.createContext("/user/login", this::login);
        server.createContext("/sso/token", this::ssoToken);
        server.createContext("/network/check", this::networkCheck);
        server.createContext("/user/logout", exchange -> withSession(exchange, user -> {
            sessions.remove(exchange.getRequestHeaders().getFirst("authToken"));
            return success(new JsonObject());
        }));
        server.createContext("/user/accountDetails", exchange -> withSession(exchange, user -> {
            JsonObject details = new JsonObject();
            for (String field : new String[]{"login", "email", "firstName", "lastName"}) {
                details.add(field, user.get(field));
            }
            return success(details);
        }));
        server.createContext("/user/profiles/select", exchange -> withSession(exchange, user -> {
            String profileId = form(exchange).get("profileId");
            for (JsonElement profile : user.getAsJsonArray("profiles")) {
                if (profile.getAsJsonObject().get("id").getAsString().equals(profileId)) {
                    user.addProperty("activeProfileId", profile.getAsJsonObject().get("id").getAsLong());
                    JsonObject result = profiles(user);
                    result.addProperty("profileToken", "profile-" + profileId);
                    return success(result);
                }
            }
            return error(5, "Unknown profile " + profileId);
        }));
        server.createContext("/user/profiles", exchange -> withSession(exchange, user -> success(profiles(user))));
        server.createContext("/user/parentalCode/validate", exchange -> withSession(exchange, user ->
                user.get("parentalCode").getAsString().equals(form(exchange).get("code"))
                        ? success(new JsonObject()) : error(4, "Wrong parental code")));
        PlayerService.register(server, this, dataDir);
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

    /**
     * Error 3 for unknown credentials; error 10 when the device is a new one and the account has
     * as many devices as it may.
     */
    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        for (JsonElement element : users.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("login").getAsString().equalsIgnoreCase(form.get("login"))
                    && user.get("password").getAsString().equals(form.get("password"))) {
                reply(exchange, 200, openSession(user, form.get("deviceId")));
                return;
            }
        }
        reply(exchange, 200, error(3, "Wrong login or password"));
    }

    private void ssoToken(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        JsonElement userId = users.getAsJsonObject("ssoCodes").get(String.valueOf(form.get("code")));
        for (JsonElement element : users.getAsJsonArray("users")) {
            if (userId != null && element.getAsJsonObject().get("id").equals(userId)) {
                reply(exchange, 200, openSession(element.getAsJsonObject(), form.get("deviceId")));
                return;
            }
        }
        reply(exchange, 200, error(3, "Unknown authorization code"));
    }

    private JsonObject openSession(JsonObject user, String deviceId) {
        com.google.gson.JsonArray devices = user.getAsJsonArray("devices");
        if (deviceId != null && !devices.contains(new com.google.gson.JsonPrimitive(deviceId))) {
            if (devices.size() >= user.get("maxDevices").getAsInt()) {
                return error(10, "Maximum number of devices reached");
            }
            devices.add(deviceId);
        }
        String token = "session-" + user.get("id").getAsString() + "-" + (++sessionCount);
        sessions.put(token, user);
        JsonObject result = new JsonObject();
        result.addProperty("newAuthToken", token);
        result.add("id", user.get("id"));
        result.add("email", user.get("email"));
        result.add("gdprRequired", user.get("gdprRequired"));
        return success(result);
    }

    /**
     * Answers {"Message", "user_id"}; HTTP 403 for an address off the operator's networks.
     */
    private void networkCheck(HttpExchange exchange) throws IOException {
        String ip = query(exchange, "ip");
        for (JsonElement network : users.getAsJsonArray("operatorNetworks")) {
            if (ip != null && ip.startsWith(network.getAsString())) {
                JsonObject answer = new JsonObject();
                answer.addProperty("Message", "On the operator's network");
                reply(exchange, 200, answer);
                return;
            }
        }
        reply(exchange, 403, error(6, "Not on the operator's network"));
    }

    private static JsonObject profiles(JsonObject user) {
        JsonObject result = new JsonObject();
        result.add("profiles", user.get("profiles"));
        result.add("activeProfileId", user.get("activeProfileId"));
        return result;
    }

    interface SessionCall {
        JsonObject answer(JsonObject user) throws IOException;
    }

    /**
     * Error -1 (session expired) for a call without a known session token.
     */
    void withSession(HttpExchange exchange, SessionCall call) throws IOException {
        JsonObject user = sessions.get(exchange.getRequestHeaders().getFirst("authToken"));
        reply(exchange, 200, user == null ? error(-1, "Session expired") : call.answer(user));
    }

    static JsonObject success(JsonObject result) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", true);
        envelope.add("result", result);
        return envelope;
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static String query(HttpExchange exchange, String name) {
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

    static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", false);
        envelope.add("error", error);
        return envelope;
    }

    static void reply(HttpExchange exchange, int status, JsonObject envelope) throws IOException {
        byte[] body = envelope.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
