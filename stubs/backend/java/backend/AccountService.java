// Part of the Tucano back-end stand-in (see BackendServer): the account calls, answered from the
// users kept in memory and account.json. The checks of a new password against the policy; the
// password check before a deletion; the deletion of the account; the account's
// devices, listed and removed (by a device whose login was refused for too many devices too, for
// the account it tried); the change of the parental code; the consents to the partners (the
// answer to the consent notice, which a new account owes, and each consent changed); the VOD
// assets (of vod.json, and the catch-up programmes of catchup.json) each user started watching,
// with where they stopped; the in-app transactions of the store's purchases, which the account
// keeps. The users of account.json join those of users.json; the password policy is the
// sign-up's (signup.json).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class AccountService {
    private final JsonObject users;
    private final Map<String, JsonObject> sessions;
    private final Map<String, JsonObject> refusedDevices;
    private final JsonObject account;
    private JsonArray vodAssets;

    private AccountService(JsonObject users, Map<String, JsonObject> sessions, Map<String, JsonObject> refusedDevices,
                           JsonObject account) {
        this.users = users;
        this.sessions = sessions;
        this.refusedDevices = refusedDevices;
        this.account = account;
    }

    static void register(HttpServer server, Path dataDir, JsonObject users, Map<String, JsonObject> sessions,
                         Map<String, JsonObject> refusedDevices) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(dataDir.resolve("account.json"))) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        users.getAsJsonArray("users").addAll(data.getAsJsonArray("users"));
        try (Reader reader = Files.newBufferedReader(dataDir.resolve("signup.json"))) {
            data.add("passwordPolicy", JsonParser.parseReader(reader).getAsJsonObject().get("passwordPolicy"));
        }
        AccountService service = new AccountService(users, sessions, refusedDevices, data);
        try (Reader reader = Files.newBufferedReader(dataDir.resolve("vod.json"))) {
            service.vodAssets = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("assets");
        }
        service.vodAssets.addAll(CatchupService.load(dataDir).getAsJsonArray("programmes"));
        server.createContext("/user/inAppTransaction", exchange -> service.withSession(exchange, service::inAppTransaction));
        server.createContext("/vod/continueWatching", exchange -> service.withSession(exchange, service::continueWatching));
        server.createContext("/user/changePassword", exchange -> service.withSession(exchange, service::changePassword));
        server.createContext("/user/verifyPassword", exchange -> service.withSession(exchange, (user, form) ->
                user.get("password").getAsString().equals(form.get("password"))
                        ? success(new JsonObject()) : error(-13, "Wrong password")));
        server.createContext("/user/delete", exchange -> service.withSession(exchange, service::delete));
        server.createContext("/user/devices/remove", exchange -> service.withDeviceOwner(exchange, service::removeDevice));
        server.createContext("/user/devices", exchange -> service.withDeviceOwner(exchange, service::devices));
        server.createContext("/user/gdpr/consents", exchange -> service.withSession(exchange, service::consents));
        server.createContext("/user/gdpr/answer", exchange -> service.withSession(exchange, service::answerConsent));
        server.createContext("/user/parentalCode/update", exchange -> service.withSession(exchange, service::updateParentalCode));
    }

    private interface Call {
        JsonObject answer(JsonObject user, Map<String, String> form);
    }

    /**
     * The codes of a refused change: -13 wrong current password, -11 the new ones differ, -19 the
     * new is the current one, -10 too short, -12 characters outside letters, digits and the special
     * ones, -18 a required kind of character missing.
     */
    private JsonObject changePassword(JsonObject user, Map<String, String> form) {
        JsonObject policy = account.getAsJsonObject("passwordPolicy");
        String password = String.valueOf(form.get("newPassword"));
        String specials = policy.get("specialCharacters").getAsString();
        if (!user.get("password").getAsString().equals(form.get("oldPassword"))) {
            return error(-13, "Wrong password");
        } else if (!password.equals(form.get("confirmPassword"))) {
            return error(-11, "The passwords differ");
        } else if (password.equals(form.get("oldPassword"))) {
            return error(-19, "The new password is the current one");
        } else if (password.length() < policy.get("minCharacters").getAsInt()) {
            return error(-10, "The password is too short");
        } else if (!password.chars().allMatch(c -> Character.isLetterOrDigit(c) || specials.indexOf(c) >= 0)) {
            return error(-12, "The password holds characters that are not allowed");
        } else if (policy.get("upperCaseEnabled").getAsBoolean() && password.chars().noneMatch(Character::isUpperCase)
                || policy.get("numbersEnabled").getAsBoolean() && password.chars().noneMatch(Character::isDigit)
                || policy.get("specialCharacterEnabled").getAsBoolean() && password.chars().noneMatch(c -> specials.indexOf(c) >= 0)) {
            return error(-18, "The password does not follow the policy");
        }
        user.addProperty("password", password);
        return success(new JsonObject());
    }

    /**
     * The account goes, and every session of it.
     */
    private JsonObject delete(JsonObject user, Map<String, String> form) {
        users.getAsJsonArray("users").remove(user);
        sessions.values().removeIf(user::equals);
        return success(new JsonObject());
    }

    private JsonObject devices(JsonObject user, Map<String, String> form) {
        JsonArray devices = new JsonArray();
        JsonObject known = account.getAsJsonObject("devices");
        for (JsonElement id : user.getAsJsonArray("devices")) {
            JsonObject device = known.has(id.getAsString()) ? known.getAsJsonObject(id.getAsString()).deepCopy() : new JsonObject();
            if (!known.has(id.getAsString())) {
                device.add("type", account.get("newDeviceType"));
            }
            device.add("uniqueDeviceId", id);
            devices.add(device);
        }
        JsonObject result = new JsonObject();
        result.add("device", devices);
        result.add("maxDevices", user.get("maxDevices"));
        return success(result);
    }

    private JsonObject removeDevice(JsonObject user, Map<String, String> form) {
        if (!user.getAsJsonArray("devices").remove(new JsonPrimitive(String.valueOf(form.get("uniqueDeviceId"))))) {
            return error(11, "Unknown device " + form.get("uniqueDeviceId"));
        }
        return success(new JsonObject());
    }

    private JsonObject updateParentalCode(JsonObject user, Map<String, String> form) {
        String code = String.valueOf(form.get("newCode"));
        if (!user.get("parentalCode").getAsString().equals(form.get("oldCode"))) {
            return error(4, "Wrong parental code");
        } else if (!code.matches("[0-9]{4}")) {
            return error(12, "The parental code is four digits");
        }
        user.addProperty("parentalCode", code);
        return success(new JsonObject());
    }

    /**
     * The user's consent to each partner, its default until the user gave one. A POST gives those
     * of its fields; a partner whose consent is blocked on keeps it.
     */
    private JsonObject consents(JsonObject user, Map<String, String> form) {
        if (!user.has("consents")) {
            JsonObject consents = new JsonObject();
            for (JsonElement partner : account.getAsJsonArray("consentPartners")) {
                consents.add(partner.getAsJsonObject().get("key").getAsString(), partner.getAsJsonObject().get("defaultEnabled"));
            }
            user.add("consents", consents);
        }
        JsonObject consents = user.getAsJsonObject("consents");
        JsonArray partners = new JsonArray();
        for (JsonElement element : account.getAsJsonArray("consentPartners")) {
            JsonObject partner = element.getAsJsonObject().deepCopy();
            String key = partner.get("key").getAsString();
            if (form.containsKey(key) && !partner.get("blockedOn").getAsBoolean()) {
                consents.addProperty(key, Boolean.parseBoolean(form.get(key)));
            }
            partner.add("enabled", consents.get(key));
            partners.add(partner);
        }
        JsonObject result = new JsonObject();
        result.add("partners", partners);
        return success(result);
    }

    /**
     * The purchase (transactionParams: the store's purchase JSON, Base64) of the option it names
     * (subscriptionId, or productId for a one-off product) joins the account's purchases. Error 15
     * for a purchase naming no option.
     */
    private JsonObject inAppTransaction(JsonObject user, Map<String, String> form) {
        JsonObject purchase;
        try {
            purchase = JsonParser.parseString(new String(Base64.getDecoder().decode(String.valueOf(form.get("transactionParams"))),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return error(15, "Unreadable purchase");
        }
        JsonElement option = purchase.has("subscriptionId") ? purchase.get("subscriptionId") : purchase.get("productId");
        if (option == null) {
            return error(15, "The purchase names no option");
        }
        if (!user.has("purchases")) {
            user.add("purchases", new JsonArray());
        }
        user.getAsJsonArray("purchases").add(option);
        return success(new JsonObject());
    }

    /**
     * The assets as the VOD service lists them ({"items": [{"type": "asset", "payload"}]}), each
     * with its seekTime.
     */
    private JsonObject continueWatching(JsonObject user, Map<String, String> form) {
        JsonArray items = new JsonArray();
        JsonElement started = account.getAsJsonObject("continueWatching").get(user.get("id").getAsString());
        for (JsonElement entry : started == null ? new JsonArray() : started.getAsJsonArray()) {
            for (JsonElement asset : vodAssets) {
                if (asset.getAsJsonObject().get("idAsset").equals(entry.getAsJsonObject().get("idAsset"))) {
                    JsonObject payload = asset.getAsJsonObject().deepCopy();
                    payload.add("seekTime", entry.getAsJsonObject().get("seekTime"));
                    JsonObject item = new JsonObject();
                    item.addProperty("type", "asset");
                    item.add("payload", payload);
                    items.add(item);
                }
            }
        }
        JsonObject result = new JsonObject();
        result.add("items", items);
        return success(result);
    }

    /**
     * Every partner that may be refused takes the answer; the account owes no answer any more.
     */
    private JsonObject answerConsent(JsonObject user, Map<String, String> form) {
        Map<String, String> answers = new HashMap<>();
        for (JsonElement partner : account.getAsJsonArray("consentPartners")) {
            answers.put(partner.getAsJsonObject().get("key").getAsString(), form.get("accepted"));
        }
        consents(user, answers);
        user.addProperty("gdprRequired", false);
        return success(new JsonObject());
    }

    /**
     * Error -1 (session expired) for a call without a known session token.
     */
    private void withSession(HttpExchange exchange, Call call) throws IOException {
        JsonObject user = sessions.get(exchange.getRequestHeaders().getFirst("authToken"));
        reply(exchange, user == null ? error(-1, "Session expired") : call.answer(user, form(exchange)));
    }

    /**
     * The session's account, or else the one this device (query or form field deviceId) was
     * refused for.
     */
    private void withDeviceOwner(HttpExchange exchange, Call call) throws IOException {
        Map<String, String> form = form(exchange);
        String deviceId = form.containsKey("deviceId") ? form.get("deviceId") : query(exchange, "deviceId");
        JsonObject user = sessions.get(exchange.getRequestHeaders().getFirst("authToken"));
        if (user == null) {
            user = refusedDevices.get(deviceId);
        }
        reply(exchange, user == null ? error(-1, "Session expired") : call.answer(user, form));
    }

    private static JsonObject success(JsonObject result) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", true);
        envelope.add("result", result);
        return envelope;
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

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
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

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && parts[0].equals(name)) {
                return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, JsonObject envelope) throws IOException {
        byte[] body = envelope.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
