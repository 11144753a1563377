// Stand-in for the Tucano app's back end, its VOD service (part of the middleware that cannot be
// had), registered on BackendServer. It answers from vod.json, kept in memory: the category
// hierarchy and the menu's order as they are; what a category holds (its sub-categories and the
// assets whose catalogs name it); one asset; the recommendations with their assets. The
// favourites of the session's user (the ids in vod.json to start with) are listed, added to and
// removed from. The catch-up catalog joins them (CatchupService).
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

final class VodService {
    private final JsonObject data;

    private VodService(JsonObject data) {
        this.data = data;
    }

    static void register(HttpServer server, BackendServer backend, Path dataDir) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(dataDir.resolve("vod.json"))) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        CatchupService.register(server, dataDir, data);
        VodService vod = new VodService(data);
        server.createContext("/vod/hierarchy", exchange -> answer(exchange, result("hierarchy", data.get("hierarchy"))));
        server.createContext("/vod/menuOrder", exchange -> answer(exchange, result("items", data.get("menuOrder"))));
        server.createContext("/vod/listContent", vod::listContent);
        server.createContext("/vod/asset", vod::asset);
        server.createContext("/vod/recommendations", vod::recommendations);
        server.createContext("/vod/favorites/add", exchange -> backend.withSession(exchange, user -> vod.changeFavorite(exchange, user, true)));
        server.createContext("/vod/favorites/remove", exchange -> backend.withSession(exchange, user -> vod.changeFavorite(exchange, user, false)));
        server.createContext("/vod/favorites", exchange -> backend.withSession(exchange, vod::favorites));
    }

    /**
     * Error 20 for a catalog the hierarchy does not hold.
     */
    private void listContent(HttpExchange exchange) throws IOException {
        long idCatalog = number(BackendServer.query(exchange, "idCatalog"));
        JsonObject category = null;
        for (JsonElement top : data.getAsJsonArray("hierarchy")) {
            category = category != null ? category : find(top.getAsJsonObject(), idCatalog);
        }
        if (category == null) {
            answer(exchange, BackendServer.error(20, "Unknown catalog " + idCatalog));
            return;
        }
        JsonArray items = new JsonArray();
        if (category.has("categories")) {
            for (JsonElement child : category.getAsJsonArray("categories")) {
                items.add(item("category", child.getAsJsonObject()));
            }
        }
        for (JsonElement asset : data.getAsJsonArray("assets")) {
            if (asset.getAsJsonObject().getAsJsonArray("catalog").contains(new JsonPrimitive(idCatalog))) {
                items.add(item("asset", asset.getAsJsonObject()));
            }
        }
        answer(exchange, result("items", items));
    }

    private static JsonObject find(JsonObject category, long idCatalog) {
        if (category.get("idCatalog").getAsLong() == idCatalog) {
            return category;
        }
        if (category.has("categories")) {
            for (JsonElement child : category.getAsJsonArray("categories")) {
                JsonObject found = find(child.getAsJsonObject(), idCatalog);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Error 21 for an asset there is not.
     */
    private void asset(HttpExchange exchange) throws IOException {
        JsonObject asset = asset(number(BackendServer.query(exchange, "idAsset")));
        if (asset == null) {
            answer(exchange, BackendServer.error(21, "Unknown asset " + BackendServer.query(exchange, "idAsset")));
            return;
        }
        JsonArray items = new JsonArray();
        items.add(item("asset", asset));
        answer(exchange, result("items", items));
    }

    private void recommendations(HttpExchange exchange) throws IOException {
        JsonArray categories = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("recommendations")) {
            JsonObject category = element.getAsJsonObject().deepCopy();
            JsonArray assets = new JsonArray();
            for (JsonElement id : category.getAsJsonArray("assets")) {
                assets.add(asset(id.getAsLong()));
            }
            category.add("assets", assets);
            categories.add(category);
        }
        answer(exchange, result("categories", categories));
    }

    private JsonObject favorites(JsonObject user) {
        JsonArray favorites = new JsonArray();
        for (JsonElement id : favoriteIds(user)) {
            JsonObject asset = asset(id.getAsLong()).deepCopy();
            asset.addProperty("type", "asset");
            favorites.add(asset);
        }
        return BackendServer.success(result("favoriteAssets", favorites));
    }

    /**
     * Error 21 for an asset there is not.
     */
    private JsonObject changeFavorite(HttpExchange exchange, JsonObject user, boolean add) throws IOException {
        long idAsset = number(BackendServer.form(exchange).get("idAsset"));
        if (asset(idAsset) == null) {
            return BackendServer.error(21, "Unknown asset " + idAsset);
        }
        JsonArray ids = favoriteIds(user);
        JsonPrimitive id = new JsonPrimitive(idAsset);
        ids.remove(id);
        if (add) {
            ids.add(id);
        }
        return favorites(user);
    }

    private JsonArray favoriteIds(JsonObject user) {
        JsonObject favorites = data.getAsJsonObject("favorites");
        String userId = user.get("id").getAsString();
        if (!favorites.has(userId)) {
            favorites.add(userId, new JsonArray());
        }
        return favorites.getAsJsonArray(userId);
    }

    private JsonObject asset(long idAsset) {
        for (JsonElement asset : data.getAsJsonArray("assets")) {
            if (asset.getAsJsonObject().get("idAsset").getAsLong() == idAsset) {
                return asset.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject item(String type, JsonObject payload) {
        JsonObject item = new JsonObject();
        item.addProperty("type", type);
        item.add("payload", payload);
        return item;
    }

    private static JsonObject result(String name, JsonElement value) {
        JsonObject result = new JsonObject();
        result.add(name, value);
        return result;
    }

    private static long number(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void answer(HttpExchange exchange, JsonObject answer) throws IOException {
        BackendServer.reply(exchange, 200, answer.has("status") ? answer : BackendServer.success(answer));
    }
}
