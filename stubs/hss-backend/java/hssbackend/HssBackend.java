// Stand-in for the HSS SDK's back end (its proxy, service, stats and time servers cannot be had): an
// HTTPS server on loopback with a self-signed certificate for 127.0.0.1 (made with the JDK's
// keytool into keystore.p12 of a temporary folder; a client trusts it through that file). The SDK
// reaches it through the setting that the stand-in liblgyhss reads, the system property "hss.url".
// It speaks the SDK's protocol and answers from its data files (stubs/hss-backend/data), kept in
// memory:
// - POST /device without a nonce: the device's authentication. The body is the hex of the SDK's
//   stream cipher (CUtils.nDBCTR, key and iv derived from the request's salt as HSSAuthentManager
//   does with the app's hidden strings, which the stand-ins leave empty) over "Name: value" lines;
//   it must carry the signature (SHA-256 of salt and body). The reply gives a nonce, an
//   installation id, the status and, ciphered, "Hostname: 127.0.0.1:port".
// - Any other request of HSSRequestManager (a service) must carry the password of the nonce
//   (SHA-256 of nonce, salt and device id), else the status tells the identification failed (3).
//   Services: the XML actions login (accounts.json), isAuthorizedNetwork (the caller's address in
//   devices.json's authorizedNetworks), getLibs (libraries.json, the MD5 of each file unless the
//   entry publishes one); by the "e"/"m" headers, the catalog (catalog.json), a content's token
//   (the hash of content, device and nonce), registering a device and acquiring, releasing and
//   heartbeating a right (devices.json: a user's devices, at most maxDevicesPerRight holders of a
//   right), and each device's data files (get, put, append, list, unlink).
// - POST /stat/clear: stats lines, kept (statsLines); GET /lib/NAME: a library's file;
//   HEAD /time: the server's Date.
// - What a download asks (fingerprint, credential, rights, acknowledgement) and the licence server
//   (/license): DownloadServices.
package hssbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class HssBackend implements Closeable {
    public static final String STORE_PASSWORD = "hss-stand-in";

    /** What the back end knows of a device once it authenticated. */
    public static final class Session {
        public String deviceId;
        public String nonce;
    }

    private final Path dataDir;
    private final HttpsServer server;
    public final File keyStore;
    private final JsonObject accounts;
    private final JsonObject devices;
    private final JsonObject catalog;
    private final JsonObject libraries;
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> dataFiles = new ConcurrentHashMap<>();
    public final List<String> statsLines = new CopyOnWriteArrayList<>();

    public HssBackend(Path dataDir) throws Exception {
        this.dataDir = dataDir;
        accounts = read("accounts.json");
        devices = read("devices.json");
        catalog = read("catalog.json");
        libraries = read("libraries.json");
        keyStore = Files.createTempDirectory("hss-backend").resolve("keystore.p12").toFile();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD,
                "-alias", "hss", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, STORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    private JsonObject read(String name) throws IOException {
        return JsonParser.parseString(Files.readString(dataDir.resolve(name))).getAsJsonObject();
    }

    /** The HSS URL the SDK is pointed at (system property "hss.url"). */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.equals("/time")) {
                send(exchange, 200, Map.of(), new byte[0]);
            } else if (path.equals("/stat/clear")) {
                for (String line : new String(body, StandardCharsets.UTF_8).split("\n")) {
                    if (!line.isEmpty()) statsLines.add(URLDecoder.decode(line, StandardCharsets.UTF_8));
                }
                send(exchange, 200, Map.of(), "ok\n".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/lib/")) {
                JsonObject lib = library(path.substring(5));
                if (lib == null) send(exchange, 404, Map.of(), new byte[0]);
                else send(exchange, 200, Map.of(), Files.readAllBytes(dataDir.resolve(lib.get("file").getAsString())));
            } else if (path.equals("/license")) {
                // the licence server's stand-in (DownloadServices) refuses every licence
                send(exchange, 403, Map.of(), new byte[0]);
            } else if (header(exchange, "X-Lgy-Hss-Request") != null) {
                authenticate(exchange, body);
            } else {
                service(exchange, path, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, Map.of(), new byte[0]);
        } finally {
            exchange.close();
        }
    }

    private void authenticate(HttpExchange exchange, byte[] body) throws Exception {
        String salt = header(exchange, "X-Lgy-Hss-Salt");
        if (!sha256Hex((salt + new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8))
                .equals(header(exchange, "X-Lgy-Hss-Signature"))) {
            send(exchange, 200, Map.of("X-Lgy-Hss-Status", "7"), new byte[0]);
            return;
        }
        Map<String, String> lines = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String line : new String(cipher(salt, hex(new String(body, StandardCharsets.UTF_8))), StandardCharsets.UTF_8).split("\n")) {
            int colon = line.indexOf(": ");
            if (colon > 0) lines.put(line.substring(0, colon), line.substring(colon + 2));
        }
        Session session = new Session();
        session.deviceId = lines.get("X-Lgy-Hss-Device-Id");
        session.nonce = UUID.randomUUID().toString();
        sessions.put(header(exchange, "X-Lgy-Hss-A"), session);
        String reply = "Hostname: 127.0.0.1:" + server.getAddress().getPort() + "\n";
        send(exchange, 200, Map.of("X-Lgy-Hss-Status", "0", "X-Lgy-Hss-Nonce", session.nonce,
                "X-Lgy-Hss-I", "i-" + sha256Hex(session.deviceId.getBytes(StandardCharsets.UTF_8)).substring(0, 12)),
                hexOf(cipher(salt, reply.getBytes(StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8));
    }

    private void service(HttpExchange exchange, String path, byte[] body) throws Exception {
        String salt = header(exchange, "X-Lgy-Hss-Salt");
        String deviceA = header(exchange, "X-Lgy-Hss-A");
        Session session = deviceA == null ? null : sessions.get(deviceA);
        if (session == null || !sha256Hex((session.nonce + salt + session.deviceId).getBytes(StandardCharsets.UTF_8))
                .equals(header(exchange, "X-Lgy-Hss-Password"))) {
            // identification failed: the SDK drops its nonce and authenticates again
            send(exchange, 200, Map.of("X-Lgy-Hss-Status", "3"), new byte[0]);
            return;
        }
        boolean clear = path.endsWith("/clear");
        byte[] content = body.length == 0 || clear ? body : cipher(salt, hex(new String(body, StandardCharsets.UTF_8)));
        String reply;
        String e = header(exchange, "e");
        if (e == null) {
            reply = action(exchange, content);
        } else if (e.equals("data")) {
            reply = data(deviceA, header(exchange, "x"), header(exchange, "path"), new String(content, StandardCharsets.UTF_8));
        } else {
            reply = call(exchange, header(exchange, "m"), session);
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        send(exchange, 200, Map.of("X-Lgy-Hss-Status", "0"),
                clear ? out : hexOf(cipher(salt, out)).getBytes(StandardCharsets.UTF_8));
    }

    /** The XML actions of the request body (RequestBuilder's format), answered in XML. */
    private String action(HttpExchange exchange, byte[] content) throws Exception {
        Element action = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(content)).getElementsByTagName("action").item(0);
        Map<String, String> params = new TreeMap<>();
        NodeList list = action.getElementsByTagName("param");
        for (int i = 0; i < list.getLength(); i++) {
            Element param = (Element) list.item(i);
            params.put(param.getAttribute("name"), param.getTextContent());
        }
        String name = action.getAttribute("name");
        StringBuilder xml = new StringBuilder("<response><action name=\"" + name + "\">");
        switch (name) {
            case "login": {
                JsonObject user = null;
                for (JsonElement u : accounts.getAsJsonArray("users")) {
                    JsonObject o = u.getAsJsonObject();
                    if (o.get("login").getAsString().equals(params.get("login"))
                            && o.get("password").getAsString().equals(params.get("password"))) user = o;
                }
                if (user == null) {
                    xml.append("<respstatus>10</respstatus>");
                } else {
                    xml.append("<respstatus>0</respstatus><externalid>").append(user.get("externalId").getAsString()).append("</externalid>");
                    for (Map.Entry<String, JsonElement> key : user.getAsJsonObject("keys").entrySet()) {
                        xml.append("<key name=\"").append(key.getKey()).append("\">").append(key.getValue().getAsString()).append("</key>");
                    }
                }
                break;
            }
            case "isAuthorizedNetwork": {
                byte[] address = exchange.getRemoteAddress().getAddress().getAddress();
                boolean confirmed = false;
                for (JsonElement network : devices.getAsJsonArray("authorizedNetworks")) {
                    confirmed |= inNetwork(address, network.getAsString());
                }
                xml.append("<respstatus>0</respstatus><confirmed>").append(confirmed).append("</confirmed>");
                break;
            }
            case "getLibs": {
                xml.append("<respstatus>0</respstatus>");
                for (JsonElement l : libraries.getAsJsonArray("libraries")) {
                    JsonObject lib = l.getAsJsonObject();
                    String md5 = lib.has("md5") ? lib.get("md5").getAsString()
                            : hexOf(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(dataDir.resolve(lib.get("file").getAsString()))));
                    xml.append("<lib id=\"").append(lib.get("id").getAsString()).append("\" name=\"").append(lib.get("name").getAsString())
                            .append("\" type=\"").append(lib.get("type").getAsInt()).append("\" url=\"").append(url()).append("/lib/")
                            .append(lib.get("name").getAsString()).append("\" md5=\"").append(md5).append("\"/>");
                }
                break;
            }
            default:
                xml.append("<respstatus>1</respstatus>");
        }
        return xml.append("</action></response>").toString();
    }

    /** The service manager's calls: "ok" and the result's lines, or "E" and an error number. */
    private String call(HttpExchange exchange, String method, Session session) throws Exception {
        String user = header(exchange, "user-i");
        String right = header(exchange, "right");
        String deviceA = header(exchange, "device-a");
        switch (method) {
            case "catalog": {
                StringBuilder out = new StringBuilder("ok\n");
                List<String> fields = new ArrayList<>();
                for (JsonElement f : catalog.getAsJsonArray("fields")) fields.add(f.getAsString());
                out.append(String.join(";", fields));
                for (JsonElement m : catalog.getAsJsonArray("movies")) {
                    List<String> values = new ArrayList<>();
                    for (String f : fields) values.add(m.getAsJsonObject().get(f).getAsString().replace(";", "\\;"));
                    out.append('\n').append(String.join(";", values));
                }
                return out.toString();
            }
            case "token": {
                String content = header(exchange, "c");
                for (JsonElement m : catalog.getAsJsonArray("movies")) {
                    if (m.getAsJsonObject().get("c").getAsString().equals(content)) {
                        return "ok\n" + sha256Hex((content + session.deviceId + session.nonce).getBytes(StandardCharsets.UTF_8));
                    }
                }
                return "E404";
            }
            case "set": {
                if (userById(user) == null) return "E1";
                synchronized (devices) {
                    JsonObject device = device(deviceA);
                    if (device == null) {
                        device = new JsonObject();
                        device.addProperty("deviceA", deviceA);
                        device.add("rights", new JsonArray());
                        devices.getAsJsonArray("devices").add(device);
                    } else if (!device.get("user").getAsString().equals(user)) {
                        return "E3";
                    }
                    device.addProperty("user", user);
                    device.addProperty("name", header(exchange, "device-user-name"));
                    device.addProperty("type", header(exchange, "device-type"));
                }
                return "ok";
            }
            case "acquire-right":
            case "release-right":
            case "release-acquire-right": {
                JsonObject account = userById(user);
                if (account == null) return "E1";
                if (!account.getAsJsonArray("rights").contains(new com.google.gson.JsonPrimitive(right))) return "E110";
                synchronized (devices) {
                    JsonObject device = device(deviceA);
                    if (device == null || !device.get("user").getAsString().equals(user)) return "E2";
                    if (!method.equals("acquire-right")) {
                        device.getAsJsonArray("rights").remove(new com.google.gson.JsonPrimitive(right));
                        if (method.equals("release-right")) return "ok";
                        device = device(header(exchange, "device-a-to-acquire"));
                        if (device == null || !device.get("user").getAsString().equals(user)) return "E2";
                    }
                    List<String> holders = holders(user, right);
                    if (!holders.contains(device.get("deviceA").getAsString())) {
                        if (holders.size() >= devices.get("maxDevicesPerRight").getAsInt()) {
                            return "E4\n" + String.join("\n", holders);
                        }
                        device.getAsJsonArray("rights").add(right);
                        holders = holders(user, right);
                    }
                    return "ok\n" + String.join("\n", holders);
                }
            }
            case "heartbeat-right": {
                JsonObject device = device(deviceA);
                boolean holds = device != null && device.getAsJsonArray("rights").contains(new com.google.gson.JsonPrimitive(right));
                return holds ? "ok\n" + System.currentTimeMillis() : "E111";
            }
            default: {
                String download = DownloadServices.call(method, name -> header(exchange, name), catalog, c -> {
                    try {
                        return sha256Hex((c + session.deviceId + session.nonce).getBytes(StandardCharsets.UTF_8));
                    } catch (Exception x) {
                        throw new IllegalStateException(x);
                    }
                });
                return download != null ? download : "E400";
            }
        }
    }

    /** A device's data files: get, put, append, unlink, list (paths under a folder). */
    private String data(String deviceA, String operation, String path, String content) {
        Map<String, String> files = dataFiles.computeIfAbsent(deviceA, d -> new ConcurrentHashMap<>());
        switch (operation) {
            case "get":
                return files.containsKey(path) ? "ok\n" + files.get(path) : "E404";
            case "put":
                files.put(path, content);
                return "ok";
            case "append":
                files.merge(path, content, String::concat);
                return "ok";
            case "unlink":
                return files.remove(path) != null ? "ok" : "E404";
            case "list": {
                StringBuilder out = new StringBuilder("ok");
                for (String name : new TreeMap<>(files).keySet()) {
                    if (name.startsWith(path)) out.append('\n').append(name);
                }
                return out.toString();
            }
            default:
                return "E400";
        }
    }

    private JsonObject userById(String id) {
        for (JsonElement u : accounts.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsString().equals(id)) return u.getAsJsonObject();
        }
        return null;
    }

    private JsonObject device(String deviceA) {
        for (JsonElement d : devices.getAsJsonArray("devices")) {
            if (d.getAsJsonObject().get("deviceA").getAsString().equals(deviceA)) return d.getAsJsonObject();
        }
        return null;
    }

    private List<String> holders(String user, String right) {
        List<String> holders = new ArrayList<>();
        for (JsonElement d : devices.getAsJsonArray("devices")) {
            JsonObject device = d.getAsJsonObject();
            if (device.get("user").getAsString().equals(user)
                    && device.getAsJsonArray("rights").contains(new com.google.gson.JsonPrimitive(right))) {
                holders.add(device.get("deviceA").getAsString());
            }
        }
        return holders;
    }

    private JsonObject library(String name) {
        for (JsonElement l : libraries.getAsJsonArray("libraries")) {
            if (l.getAsJsonObject().get("name").getAsString().equals(name)) return l.getAsJsonObject();
        }
        return null;
    }

    /** Whether an IPv4 address lies in a network written "a.b.c.d/bits". */
    private static boolean inNetwork(byte[] address, String network) throws IOException {
        String[] parts = network.split("/");
        byte[] base = InetAddress.getByName(parts[0]).getAddress();
        int bits = Integer.parseInt(parts[1]);
        if (base.length != address.length) return false;
        for (int i = 0; i < bits; i++) {
            int mask = 0x80 >> (i % 8);
            if ((base[i / 8] & mask) != (address[i / 8] & mask)) return false;
        }
        return true;
    }

    /** The SDK's stream cipher (CUtils.nDBCTR) with HSSAuthentManager.encryptBytes's key and iv for a salt. */
    static byte[] cipher(String salt, byte[] data) throws Exception {
        byte[] iv = Arrays.copyOf(sha256(salt.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher aes = Cipher.getInstance("AES/CTR/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(sha256(new byte[0]), 16), "AES"),
                new IvParameterSpec(Arrays.copyOf(sha256(iv), 16)));
        return aes.doFinal(data);
    }

    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static String sha256Hex(byte[] data) throws Exception {
        return hexOf(sha256(data));
    }

    private static String hexOf(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    private static String header(HttpExchange exchange, String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    private static void send(HttpExchange exchange, int status, Map<String, String> headers, byte[] body) throws IOException {
        headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
