// Stand-in for the Tucano app's back end (its middleware server cannot be had): a loopback HTTP
// server speaking the app's reply envelope {"status", "result", "error": {"code", "message"}}. It
// answers from its data files (stubs/backend/data): GET /config?platform=P gives the configuration
// of platform P from config.json. The user service answers from users.json, kept in memory: logins
// (credentials, a code an authorization page handed out) open a session whose token later calls
// carry in the authToken header, within the account's number of devices; the account details,
// profiles (and the choice of one), parental code and logout act on the session's user; the
// network check tells whether an address is on the operator's networks. The sign-up, password
// reset, offers, the options each user holds (their offers' contents as packages) and FAQ answer
// from signup.json (see addSignUpServices).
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BackendServer implements Closeable {
    private final HttpServer server;
    private final JsonObject configs;
    private final JsonObject users;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, JsonObject> refusedDevices = new HashMap<>();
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
        AccountService.register(server, dataDir, users, sessions, refusedDevices);
        addSignUpServices(dataDir);
        VodService.register(server, this, dataDir);
        HomeService.register(server, this, dataDir);
        PlayerService.register(server, this, dataDir);
        LiveService.register(server, this, dataDir);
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
                refusedDevices.put(deviceId, user);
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

    // Sign-up, password reset (and reset link), offers and FAQ, from signup.json: the password
    // policy new passwords are held to, the code each e-mail address is sent, what a new account
    // starts with, the offers (each for the contents it lists, of its asset type) and the FAQ.
    private JsonObject signUpData;
    private final Set<String> resetsAsked = new HashSet<>();
    private final Set<String> validationsAsked = new HashSet<>();

    private void addSignUpServices(Path dataDir) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataDir.resolve("signup.json"))) {
            signUpData = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server.createContext("/user/passwordPolicy", exchange -> reply(exchange, 200, success(signUpData.getAsJsonObject("passwordPolicy"))));
        server.createContext("/user/password/forgot", exchange -> reply(exchange, 200, forgotPassword(form(exchange))));
        server.createContext("/user/password/reset", exchange -> reply(exchange, 200, resetPassword(form(exchange))));
        // The reset link the account screen asks for: the forgotten password's code, sent to the
        // session's user.
        server.createContext("/user/resetPassword", exchange -> withSession(exchange, user ->
                forgotPassword(Map.of("email", user.get("email").getAsString()))));
        server.createContext("/user/signUp", exchange -> reply(exchange, 200, signUp(form(exchange))));
        server.createContext("/user/validateAccount/resend", exchange -> reply(exchange, 200,
                validationsAsked.contains(form(exchange).get("email")) ? success(new JsonObject()) : error(7, "No account waits for this e-mail address")));
        server.createContext("/user/validateAccount", exchange -> reply(exchange, 200, validateAccount(form(exchange))));
        server.createContext("/offers/available", exchange -> reply(exchange, 200, offers(form(exchange))));
        server.createContext("/user/options", exchange -> withSession(exchange, this::options));
        server.createContext("/user/faq", exchange -> reply(exchange, 200, success(signUpData.getAsJsonObject("faq"))));
    }

    /**
     * Error 7 for an address that has no account (or that no code can be sent to).
     */
    private JsonObject forgotPassword(Map<String, String> form) {
        String email = form.get("email");
        if (userByEmail(email) == null || code(email) == null) {
            return error(7, "No account for this e-mail address");
        }
        resetsAsked.add(email);
        return success(new JsonObject());
    }

    /**
     * Error 11 for a code other than the one sent, error 8 for a password the policy refuses.
     */
    private JsonObject resetPassword(Map<String, String> form) {
        String email = form.get("email");
        if (!resetsAsked.contains(email) || !code(email).equals(form.get("token"))) {
            return error(11, "Wrong code");
        }
        String refusal = policyRefusal(form.get("password"));
        if (refusal != null) {
            return error(8, refusal);
        }
        userByEmail(email).addProperty("password", form.get("password"));
        resetsAsked.remove(email);
        return success(new JsonObject());
    }

    /**
     * Error 9 for an address that has an account already, 8 for a password the policy refuses, 7
     * for an address no code can be sent to. The new account starts as signup.json's newAccount.
     */
    private JsonObject signUp(Map<String, String> form) {
        String email = form.get("email");
        if (userByEmail(email) != null) {
            return error(9, "An account already exists for this e-mail address");
        }
        String refusal = policyRefusal(form.get("password"));
        if (refusal != null) {
            return error(8, refusal);
        }
        if (code(email) == null) {
            return error(7, "No code can be sent to this e-mail address");
        }
        JsonObject user = signUpData.getAsJsonObject("newAccount").deepCopy();
        user.addProperty("id", users.getAsJsonArray("users").size() + 1);
        user.addProperty("login", email);
        user.addProperty("email", email);
        user.addProperty("password", form.get("password"));
        user.addProperty("firstName", form.get("first_name"));
        user.addProperty("lastName", form.get("last_name"));
        user.add("devices", new com.google.gson.JsonArray());
        users.getAsJsonArray("users").add(user);
        validationsAsked.add(email);
        JsonObject result = new JsonObject();
        result.add("emailValidation", signUpData.get("emailValidation"));
        return success(result);
    }

    private JsonObject validateAccount(Map<String, String> form) {
        String email = form.get("email");
        if (!validationsAsked.contains(email) || !code(email).equals(form.get("token"))) {
            return error(11, "Wrong code");
        }
        validationsAsked.remove(email);
        return success(new JsonObject());
    }

    /**
     * The offers for any of the contents asked for (all offers for none), of the asset type asked
     * for (any for 0).
     */
    private JsonObject offers(Map<String, String> form) {
        JsonElement asked = JsonParser.parseString(form.getOrDefault("itemIds", "[]"));
        int type = Integer.parseInt(form.getOrDefault("type", "0"));
        com.google.gson.JsonArray options = new com.google.gson.JsonArray();
        for (JsonElement element : signUpData.getAsJsonArray("offers")) {
            JsonObject offer = element.getAsJsonObject();
            boolean forContents = asked.getAsJsonArray().isEmpty();
            for (JsonElement id : asked.getAsJsonArray()) {
                forContents |= offer.getAsJsonArray("contents").contains(id);
            }
            if (forContents && (type == 0 || offer.get("assetType").getAsInt() == type)) {
                options.add(offer);
            }
        }
        JsonObject result = new JsonObject();
        result.add("options", options);
        return success(result);
    }

    /**
     * The options the user holds (the ids in users.json): the offers of signup.json, each giving
     * the packages of its contents.
     */
    private JsonObject options(JsonObject user) {
        com.google.gson.JsonArray options = new com.google.gson.JsonArray();
        for (JsonElement element : signUpData.getAsJsonArray("offers")) {
            JsonObject offer = element.getAsJsonObject();
            if (user.has("options") && user.getAsJsonArray("options").contains(offer.get("idOption"))) {
                JsonObject option = offer.deepCopy();
                JsonObject objectIds = new JsonObject();
                objectIds.add("package", offer.get("contents"));
                option.add("objectIds", objectIds);
                options.add(option);
            }
        }
        JsonObject result = new JsonObject();
        result.add("options", options);
        return success(result);
    }

    /**
     * What the password lacks by the policy, or null when it meets it.
     */
    private String policyRefusal(String password) {
        JsonObject policy = signUpData.getAsJsonObject("passwordPolicy");
        List<String> lacks = new ArrayList<>();
        if (password == null || password.length() < policy.get("minCharacters").getAsInt()) {
            lacks.add("at least " + policy.get("minCharacters").getAsInt() + " characters");
        }
        String text = password == null ? "" : password;
        if (policy.get("upperCaseEnabled").getAsBoolean() && text.chars().noneMatch(Character::isUpperCase)) {
            lacks.add("a capital letter");
        }
        if (policy.get("numbersEnabled").getAsBoolean() && text.chars().noneMatch(Character::isDigit)) {
            lacks.add("a figure");
        }
        String special = policy.get("specialCharacters").getAsString();
        if (policy.get("specialCharacterEnabled").getAsBoolean() && text.chars().noneMatch(c -> special.indexOf(c) >= 0)) {
            lacks.add("one of " + special);
        }
        return lacks.isEmpty() ? null : "The password needs " + String.join(", ", lacks);
    }

    private JsonObject userByEmail(String email) {
        for (JsonElement element : users.getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private String code(String email) {
        JsonElement code = email == null ? null : signUpData.getAsJsonObject("codes").get(email.toLowerCase());
        return code == null ? null : code.getAsString();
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

    /**
     * The user of the call's session; null without one.
     */
    JsonObject sessionUser(HttpExchange exchange) {
        return sessions.get(exchange.getRequestHeaders().getFirst("authToken"));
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
