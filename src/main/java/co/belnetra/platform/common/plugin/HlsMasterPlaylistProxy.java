/*
 * Converts HlsMasterPlaylist to and from a JSONObject holding url, version and two arrays, streams
 * and media. Both arrays are mapped element by element with HlsMediaPlaylistEntryProxy, through
 * JSONArrayIterator when reading and through the lists' iterators when writing.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.HlsMasterPlaylist;

import com.dorberel.djinni.JSONArrayIterator;
import com.dorberel.djinni.MapperIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HlsMasterPlaylistProxy {
  public static HlsMasterPlaylist fromJSON(JSONObject j) throws JSONException {
    try {
      // Both arrays are required. A single element that fails to decode ends the whole call with a
      // JSONException, while an empty array gives an empty list.
      return new HlsMasterPlaylist(
        j.getString("url"),
        j.getInt("version"),
        MapperIterator.mapToArrayList(new JSONArrayIterator<JSONObject>(j.getJSONArray("streams")), (mpj__ident_0) -> HlsMediaPlaylistEntryProxy.fromJSON(mpj__ident_0)),
        MapperIterator.mapToArrayList(new JSONArrayIterator<JSONObject>(j.getJSONArray("media")), (mpj__ident_1) -> HlsMediaPlaylistEntryProxy.fromJSON(mpj__ident_1))
      );
    } catch (Throwable mpj__e) {
      throw new JSONException(mpj__e.getMessage());
    }
  }

  public static JSONObject toJSON(HlsMasterPlaylist m) {
    JSONObject j = null;
    try {
      j = new JSONObject();
      j.put("url", (m.getUrl()));
      j.put("version", (m.getVersion()));
      j.put("streams", new JSONArray(MapperIterator.mapToArrayList(m.getStreams().iterator(), (mpj__ident_2) -> HlsMediaPlaylistEntryProxy.toJSON(mpj__ident_2))));
      j.put("media", new JSONArray(MapperIterator.mapToArrayList(m.getMedia().iterator(), (mpj__ident_3) -> HlsMediaPlaylistEntryProxy.toJSON(mpj__ident_3))));
    } catch (Throwable mpj__e) {
    }
    // If either list fails to convert, j is returned with only url and version set, rather than
    // null.
    return j;
  }
}
