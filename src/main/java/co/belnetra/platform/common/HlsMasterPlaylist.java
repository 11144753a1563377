/*
 * Holds a parsed HLS master playlist: its URL, version number and two lists of
 * HlsMediaPlaylistEntry, one named streams and one named media. HlsHandler.onMasterPlaylist
 * receives it.
 */
package co.belnetra.platform.common;

import java.util.ArrayList;

/**
 * An HLS master playlist.
 */
public class HlsMasterPlaylist {
    final String url;
    final int version;
    final ArrayList<HlsMediaPlaylistEntry> streams;
    final ArrayList<HlsMediaPlaylistEntry> media;

    /**
     * Both lists are kept by reference, so later changes the caller makes to them show through the
     * getters.
     */
    public HlsMasterPlaylist(
        String url,
        int version,
        ArrayList<HlsMediaPlaylistEntry> streams,
        ArrayList<HlsMediaPlaylistEntry> media)
    {
        this.url = url;
        this.version = version;
        this.streams = streams;
        this.media = media;
    }

    public String getUrl() {
        return url;
    }

    public int getVersion() {
        return version;
    }

    public ArrayList<HlsMediaPlaylistEntry> getStreams() {
        return streams;
    }

    public ArrayList<HlsMediaPlaylistEntry> getMedia() {
        return media;
    }

    /**
     * The lists print through ArrayList.toString, which calls each entry's toString, so this
     * string grows with the number of entries.
     */
    @Override
    public String toString() {
        return "HlsMasterPlaylist{" +
            "url=" + url + "," +
            "version=" + version + "," +
            "streams=" + streams + "," +
            "media=" + media +
        "}";
    }
}
