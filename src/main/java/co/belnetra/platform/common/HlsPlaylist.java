/*
 * Pairs a master playlist with a media playlist, the result type of parseData. Either reference is
 * stored as given, null included, and nothing checks which one is set.
 */
package co.belnetra.platform.common;

public class HlsPlaylist {

public HlsPlaylist(
        final HlsMasterPlaylist master,
        final HlsMediaPlaylist media) {
    this.master = master;
    this.media = media;
}

    final HlsMasterPlaylist master;

    public HlsMasterPlaylist getMaster() {
        return this.master;
    }
    final HlsMediaPlaylist media;

    public HlsMediaPlaylist getMedia() {
        return this.media;
    }

    @Override
    public String toString() {
        return "HlsPlaylist" + "{"
                + "master=" + this.master
                + "," + "media=" + this.media
                + "}";
    }
}
