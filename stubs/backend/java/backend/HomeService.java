// Stand-in for the Tucano app's back end, its home content (part of the middleware that cannot be
// had), registered on BackendServer and computed from vod.json: the main strip (line 1) holds the
// assets homeMain names; for a session whose user started assets (account.json's
// continueWatching, VOD assets and catch-up programmes), a "Continue watching" row of them with where they stopped; then each top
// category of the VOD menu but the first gets a title (its name, and a link to its catalog as
// see-all) and, on the next line, the assets of its catalog and of the catalogs under it. The
// Series row shows full screen, the others as posters. Last, a "Live TV" row (its see-all the live
// section) of live.json's channels.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

final class HomeService {
    private HomeService() {
    }

    static void register(HttpServer server, BackendServer backend, Path dataDir) throws IOException {
        JsonObject vod;
        try (Reader reader = Files.newBufferedReader(dataDir.resolve("vod.json"))) {
            vod = JsonParser.parseReader(reader).getAsJsonObject();
        }
        JsonArray channels;
        try (Reader reader = Files.newBufferedReader(dataDir.resolve("live.json"))) {
            channels = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("channels");
        }
        // What a user started may be a catch-up programme too.
        JsonArray startable = vod.getAsJsonArray("assets").deepCopy();
        startable.addAll(CatchupService.load(dataDir).getAsJsonArray("programmes"));
        JsonObject started;
        try (Reader reader = Files.newBufferedReader(dataDir.resolve("account.json"))) {
            started = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("continueWatching");
        }
        server.createContext("/homecontent", exchange -> {
            JsonObject user = backend.sessionUser(exchange);
            JsonElement userStarted = user != null ? started.get(user.get("id").getAsString()) : null;
            JsonObject result = new JsonObject();
            result.add("homecontent", homeContent(vod, channels, startable, userStarted != null ? userStarted.getAsJsonArray() : new JsonArray()));
            result.addProperty("baseId", 1);
            BackendServer.reply(exchange, 200, BackendServer.success(result));
        });
    }

    private static JsonArray homeContent(JsonObject vod, JsonArray channels, JsonArray startable, JsonArray started) {
        JsonArray items = new JsonArray();
        int column = 0;
        for (JsonElement id : vod.getAsJsonArray("homeMain")) {
            items.add(item(1, column++, 4, id.getAsLong(), asset(vod.getAsJsonArray("assets"), id.getAsLong()), "fullscreen"));
        }
        int line = 2;
        if (!started.isEmpty()) {
            JsonObject title = new JsonObject();
            title.addProperty("description", "Continue watching");
            items.add(item(line, 0, 6, 0, title, ""));
            column = 0;
            for (JsonElement element : started) {
                long id = element.getAsJsonObject().get("idAsset").getAsLong();
                JsonObject asset = asset(startable, id);
                asset.add("seekTime", element.getAsJsonObject().get("seekTime"));
                items.add(item(line + 1, column++, 4, id, asset, "continue-watching"));
            }
            line += 2;
        }
        JsonArray tops = vod.getAsJsonArray("hierarchy").get(0).getAsJsonObject().getAsJsonArray("categories");
        for (int i = 1; i < tops.size(); i++) {
            JsonObject top = tops.get(i).getAsJsonObject();
            JsonObject title = new JsonObject();
            title.addProperty("description", top.get("name").getAsString());
            title.addProperty("url", "tucano://vod?idCatalog=" + top.get("idCatalog").getAsLong());
            items.add(item(line, 0, 6, 0, title, ""));
            Set<Long> catalogs = new HashSet<>();
            catalogs(top, catalogs);
            column = 0;
            for (JsonElement element : vod.getAsJsonArray("assets")) {
                JsonObject asset = element.getAsJsonObject();
                for (JsonElement catalog : asset.getAsJsonArray("catalog")) {
                    if (catalogs.contains(catalog.getAsLong())) {
                        items.add(item(line + 1, column++, 4, asset.get("idAsset").getAsLong(), content(asset),
                                top.get("name").getAsString().equals("Series") ? "fullscreen" : "poster"));
                        break;
                    }
                }
            }
            line += 2;
        }
        JsonObject live = new JsonObject();
        live.addProperty("description", "Live TV");
        live.addProperty("url", "tucano://live");
        items.add(item(line, 0, 6, 0, live, ""));
        column = 0;
        for (JsonElement channel : channels) {
            items.add(item(line + 1, column++, 1, channel.getAsJsonObject().get("idChannel").getAsLong(), channel.getAsJsonObject(), ""));
        }
        return items;
    }

    private static void catalogs(JsonObject category, Set<Long> into) {
        into.add(category.get("idCatalog").getAsLong());
        if (category.has("categories")) {
            for (JsonElement child : category.getAsJsonArray("categories")) {
                catalogs(child.getAsJsonObject(), into);
            }
        }
    }

    private static JsonObject asset(JsonArray assets, long id) {
        for (JsonElement asset : assets) {
            if (asset.getAsJsonObject().get("idAsset").getAsLong() == id) {
                return content(asset.getAsJsonObject());
            }
        }
        throw new IllegalArgumentException("No asset " + id);
    }

    /**
     * An asset as home content has it: its link is empty, as for any content that is no link, and
     * its metadata give the duration under TS_DURATION.
     */
    private static JsonObject content(JsonObject asset) {
        JsonObject content = asset.deepCopy();
        content.addProperty("url", "");
        JsonObject metadata = content.getAsJsonObject("directMetadata");
        metadata.add("TS_DURATION", metadata.get("duration"));
        return content;
    }

    private static JsonObject item(int line, int column, int idType, long idItem, JsonObject content, String designMode) {
        JsonObject tags = new JsonObject();
        tags.addProperty("imageId", idType + "_" + idItem);
        JsonArray designModes = new JsonArray();
        if (!designMode.isEmpty()) {
            designModes.add(new JsonPrimitive(designMode));
        }
        tags.add("designMode", designModes);
        JsonObject contentItem = new JsonObject();
        contentItem.addProperty("idType", idType);
        contentItem.addProperty("idItem", idItem);
        contentItem.add("content", content);
        contentItem.add("tags", tags);
        JsonArray contents = new JsonArray();
        contents.add(contentItem);
        JsonObject item = new JsonObject();
        item.addProperty("line", line);
        item.addProperty("column", column);
        item.addProperty("width", 1);
        item.addProperty("height", 1);
        item.add("content", contents);
        return item;
    }
}
