// Stand-in for the Tucano app's back end, its stream service (part of the middleware that cannot
// be had), registered on BackendServer. GET /vod/stream?idAsset=N answers, within a session, the
// stream of the asset from streams.json: the address of its file on the media server, with its
// DRM vendor and licence parameters. The media server is the one the system property
// backend.media names, else this server's media/ path, which holds no media. An asset without a
// stream is error 7.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

final class PlayerService {
    private PlayerService() {
    }

    static void register(HttpServer server, BackendServer backend, Path dataDir) throws IOException {
        JsonObject streams;
        try (Reader reader = Files.newBufferedReader(dataDir.resolve("streams.json"))) {
            streams = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("streams");
        }
        server.createContext("/vod/stream", exchange -> backend.withSession(exchange, user -> {
            String idAsset = BackendServer.query(exchange, "idAsset");
            JsonElement stream = idAsset == null ? null : streams.get(idAsset);
            if (stream == null) {
                return BackendServer.error(7, "No stream for asset " + idAsset);
            }
            String media = System.getProperty("backend.media", backend.baseUrl() + "media/");
            JsonObject result = new JsonObject();
            result.addProperty("url", media + stream.getAsJsonObject().get("file").getAsString());
            result.add("vendor", stream.getAsJsonObject().get("vendor"));
            result.add("licParam", stream.getAsJsonObject().get("licParam"));
            return BackendServer.success(result);
        }));
    }
}
