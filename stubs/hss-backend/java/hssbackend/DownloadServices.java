// Stand-in for what the HSS SDK's download manager asks of the HSS back end, and for the licence
// server (they cannot be had); part of HssBackend, which routes to it:
// - by the "m" header: the device's fingerprint (always accepted: "ok"), the device's credential
//   ("get-credential": "ok" and a secret derived from the device and its nonce), the rights of a
//   download ("play": for a token of the catalog, "ok" and the stream's address, the catalog
//   entry's "stream" on the media server the system property "hss.media" names; a token the
//   back end did not give: E6, expired), and its acknowledgement ("play-ack": "ok");
// - POST /license: the licence server, which refuses every licence request (403).
package hssbackend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Function;

final class DownloadServices {
    private DownloadServices() {
    }

    /** The answer to a download's call, or null for a method that is not a download's. */
    static String call(String method, Function<String, String> header, JsonObject catalog, Function<String, String> tokenOf) {
        switch (method) {
            case "fingerprint":
                return "ok";
            case "get-credential":
                return "ok\n" + tokenOf.apply("credential");
            case "play": {
                for (JsonElement m : catalog.getAsJsonArray("movies")) {
                    JsonObject movie = m.getAsJsonObject();
                    if (movie.has("stream") && tokenOf.apply(movie.get("c").getAsString()).equals(header.apply("t"))) {
                        return "ok\n" + System.getProperty("hss.media", "") + movie.get("stream").getAsString();
                    }
                }
                return "E6";
            }
            case "play-ack":
                return "ok";
            default:
                return null;
        }
    }
}
