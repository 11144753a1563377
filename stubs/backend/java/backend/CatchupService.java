// Stand-in for the Tucano app's back end, its catch-up calls (part of the middleware that cannot
// be had), registered by VodService on its catalog. It answers from catchup.json: the catch-up
// catalog joins the VOD service's hierarchy, and the menu as its catch-up entry (type 1); its
// programmes join the VOD service's assets, each aired the given number of days before the
// server started, at its time. The channels with catch-up (a catch-up of one day or more) are
// listed, and the programmes of a channel in a catalog.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;

final class CatchupService {
    private final JsonObject data;

    private CatchupService(JsonObject data) {
        this.data = data;
    }

    /**
     * catchup.json, each programme with its start (TS_STARTUTC).
     */
    static JsonObject load(Path dataDir) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(dataDir.resolve("catchup.json"))) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement element : data.getAsJsonArray("programmes")) {
            JsonObject programme = element.getAsJsonObject();
            String day = LocalDate.now(ZoneOffset.UTC).minusDays(programme.get("daysAgo").getAsLong()).toString();
            programme.getAsJsonObject("directMetadata").addProperty("TS_STARTUTC", day + " " + programme.get("time").getAsString());
        }
        return data;
    }

    static void register(HttpServer server, Path dataDir, JsonObject vod) throws IOException {
        JsonObject data = load(dataDir);
        JsonObject catalog = data.getAsJsonObject("catalog");
        vod.getAsJsonArray("hierarchy").add(catalog);
        JsonObject menuEntry = new JsonObject();
        menuEntry.add("id", catalog.get("idCatalog"));
        menuEntry.addProperty("idType", 1);
        vod.getAsJsonArray("menuOrder").add(menuEntry);
        vod.getAsJsonArray("assets").addAll(data.getAsJsonArray("programmes"));
        CatchupService catchup = new CatchupService(data);
        server.createContext("/catchup/channels", catchup::channels);
        server.createContext("/catchup/listContent", catchup::listContent);
    }

    private void channels(HttpExchange exchange) throws IOException {
        JsonArray channels = new JsonArray();
        for (JsonElement channel : data.getAsJsonArray("channels")) {
            if (channel.getAsJsonObject().getAsJsonObject("ottConfiguration").get("catchup").getAsInt() > 0) {
                channels.add(channel);
            }
        }
        JsonObject result = new JsonObject();
        result.add("channels", channels);
        BackendServer.reply(exchange, 200, BackendServer.success(result));
    }

    /**
     * The programmes of idChannel that the catalog idCatalog holds.
     */
    private void listContent(HttpExchange exchange) throws IOException {
        JsonPrimitive idCatalog = new JsonPrimitive(number(BackendServer.query(exchange, "idCatalog")));
        JsonPrimitive idChannel = new JsonPrimitive(number(BackendServer.query(exchange, "idChannel")));
        JsonArray items = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("programmes")) {
            JsonObject programme = element.getAsJsonObject();
            if (programme.getAsJsonArray("catalog").contains(idCatalog)
                    && programme.getAsJsonObject("directMetadata").getAsJsonArray("CA_LICHANID").contains(idChannel)) {
                JsonObject item = new JsonObject();
                item.addProperty("type", "asset");
                item.add("payload", programme);
                items.add(item);
            }
        }
        JsonObject result = new JsonObject();
        result.add("items", items);
        BackendServer.reply(exchange, 200, BackendServer.success(result));
    }

    private static long number(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
