/*
 * Converts HlsPlaylist to and from a JSON object with two keys, master and media, each handled by
 * its own playlist proxy.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.HlsMasterPlaylist;
import co.belnetra.platform.common.HlsMediaPlaylist;
import co.belnetra.platform.common.HlsPlaylist;

import org.json.JSONException;
import org.json.JSONObject;

public final class HlsPlaylistProxy {

    public static HlsPlaylist fromJSON(JSONObject jsonObj) throws JSONException {
        try {
            // Either key may be absent or JSON null and then gives null. This method accepts both
            // set, one set or neither.
            HlsMasterPlaylist master = (jsonObj.isNull("master") ? null : HlsMasterPlaylistProxy.fromJSON(jsonObj.getJSONObject("master")));
            HlsMediaPlaylist media = (!jsonObj.isNull("media") ? HlsMediaPlaylistProxy.fromJSON(jsonObj.getJSONObject("media")) : null);
            return new HlsPlaylist(master, media);
        } catch (Throwable thr) {
            throw new JSONException(thr.getMessage());
        }
    }

    /**
     * Errors while filling are swallowed. A null obj makes getMaster throw, so the result is an
     * empty object.
     */
    public static JSONObject toJSON(HlsPlaylist obj) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("master", HlsMasterPlaylistProxy.toJSON(obj.getMaster()));
            jsonObj.put("media", HlsMediaPlaylistProxy.toJSON(obj.getMedia()));
        } catch (Throwable thr) {
            // do nothing
        }
        return jsonObj;
    }

}
