// Stand-in for the Tucano app's back end, its live TV service (part of the middleware that cannot
// be had), registered on BackendServer. It answers from live.json, kept in memory: the channels
// (those carrying a tag when the request names one); within a session, a channel's stream (the
// address of its file on the media server the system property backend.media names, else this
// server's media/ path), refused with error 8 for a channel the user has no subscription to and
// that is not free to air; the guide of the hours asked for (from a day's midnight plus an
// offset), each channel's programmes laid from its day schedule, whose titles change from one
// day to the next; and the favourite channels of the session's user, listed and replaced.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

final class LiveService {
    private static final long DAY = 86400;

    private final JsonObject data;

    private LiveService(JsonObject data) {
        this.data = data;
    }

    static void register(HttpServer server, BackendServer backend, Path dataDir) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(dataDir.resolve("live.json"))) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        LiveService live = new LiveService(data);
        server.createContext("/live/channels", live::channels);
        server.createContext("/live/stream", exchange -> backend.withSession(exchange, user -> live.stream(exchange, backend)));
        server.createContext("/live/epg", exchange -> BackendServer.reply(exchange, 200, live.epg(BackendServer.form(exchange))));
        server.createContext("/live/favorites/set", exchange -> backend.withSession(exchange, user -> live.setFavorites(exchange, user)));
        server.createContext("/live/favorites", exchange -> backend.withSession(exchange, live::favorites));
    }

    private void channels(HttpExchange exchange) throws IOException {
        String tag = BackendServer.query(exchange, "tag");
        JsonArray channels = new JsonArray();
        for (JsonElement channel : data.getAsJsonArray("channels")) {
            JsonArray tags = channel.getAsJsonObject().getAsJsonArray("tags");
            if (tag == null || tag.isEmpty() || tags.contains(new com.google.gson.JsonPrimitive(tag))) {
                channels.add(channel);
            }
        }
        JsonObject result = new JsonObject();
        result.add("channels", channels);
        BackendServer.reply(exchange, 200, BackendServer.success(result));
    }

    /**
     * Error 7 for a channel there is not.
     */
    private JsonObject stream(HttpExchange exchange, BackendServer backend) {
        String idChannel = BackendServer.query(exchange, "idChannel");
        JsonObject channel = channel(idChannel);
        if (channel == null) {
            return BackendServer.error(7, "No stream for channel " + idChannel);
        }
        if (!flag(channel, "isFta") && !"true".equals(channel.get("isSubscribed").getAsString())) {
            return BackendServer.error(8, "No subscription to channel " + idChannel);
        }
        String media = System.getProperty("backend.media", backend.baseUrl() + "media/");
        JsonObject result = new JsonObject();
        result.addProperty("url", media + channel.get("stream").getAsString());
        result.addProperty("licenseType", "none");
        return BackendServer.success(result);
    }

    /**
     * The programmes of each channel that air between midnight + offset and the hours after it.
     */
    private JsonObject epg(Map<String, String> form) {
        long midnight = number(form.get("midnight"));
        long from = midnight + number(form.get("offset"));
        long to = from + number(form.get("hours")) * 3600;
        JsonObject epg = new JsonObject();
        for (Map.Entry<String, JsonElement> schedule : data.getAsJsonObject("schedules").entrySet()) {
            int idChannel = Integer.parseInt(schedule.getKey());
            JsonArray programmes = new JsonArray();
            for (long day = midnight + Math.floorDiv(from - midnight, DAY) * DAY; day < to; day += DAY) {
                long dayNumber = Math.floorDiv(day, DAY);
                JsonArray slots = schedule.getValue().getAsJsonArray();
                for (int i = 0; i < slots.size(); i++) {
                    JsonObject slot = slots.get(i).getAsJsonObject();
                    long start = day + slot.get("start").getAsLong() * 60;
                    long end = start + slot.get("minutes").getAsLong() * 60;
                    if (end > from && start < to) {
                        JsonArray titles = slot.getAsJsonArray("titles");
                        JsonObject programme = new JsonObject();
                        programme.addProperty("id_epg", (dayNumber * 100 + i) * 1000 + idChannel);
                        programme.addProperty("id_channel", idChannel);
                        programme.addProperty("title", titles.get((int) Math.floorMod(dayNumber, (long) titles.size())).getAsString());
                        programme.addProperty("startutc", start);
                        programme.addProperty("endutc", end);
                        programme.addProperty("duration", end - start);
                        programmes.add(programme);
                    }
                }
            }
            epg.add("channel_" + idChannel, programmes);
        }
        JsonObject result = new JsonObject();
        result.add("epg", epg);
        return BackendServer.success(result);
    }

    private JsonObject favorites(JsonObject user) {
        JsonObject favorites = data.getAsJsonObject("favorites");
        String userId = user.get("id").getAsString();
        JsonObject result = new JsonObject();
        result.add("favoriteChannels", favorites.has(userId) ? favorites.get(userId) : new JsonArray());
        return BackendServer.success(result);
    }

    /**
     * The list sent replaces the user's favourites; error 7 for a channel there is not.
     */
    private JsonObject setFavorites(HttpExchange exchange, JsonObject user) throws IOException {
        JsonArray list = JsonParser.parseString(BackendServer.form(exchange).get("favoriteChannels")).getAsJsonArray();
        for (JsonElement favourite : list) {
            String idChannel = favourite.getAsJsonObject().get("idChannel").getAsString();
            if (channel(idChannel) == null) {
                return BackendServer.error(7, "Unknown channel " + idChannel);
            }
        }
        data.getAsJsonObject("favorites").add(user.get("id").getAsString(), list);
        return favorites(user);
    }

    private JsonObject channel(String idChannel) {
        for (JsonElement channel : data.getAsJsonArray("channels")) {
            if (channel.getAsJsonObject().get("idChannel").getAsString().equals(idChannel)) {
                return channel.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean flag(JsonObject object, String name) {
        return object.has(name) && object.get(name).getAsBoolean();
    }

    private static long number(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
