/*
 * Describes one entry of an HLS master playlist; HlsMasterPlaylist keeps these in both its streams
 * and media lists. One class with fifteen final fields covers every entry in both lists, and the
 * constructor sets all of them as given, with no null, range or consistency checks.
 */
package co.belnetra.platform.common;

/**
 * An entry of an HLS master playlist.
 */
public class HlsMediaPlaylistEntry {
    final int version;
    /**
     * Uses two different enums, HlsMediaPlaylistType here and HlsPlaylistType for playlistType, as
     * HlsMediaPlaylist does.
     */
    final HlsMediaPlaylistType type;
    final HlsPlaylistType playlistType;
    final String identifier;
    final String groupId;
    /**
     * audioId, videoId and subtitlesId are plain strings; nothing here checks that they match the
     * groupId of any other entry.
     */
    final String audioId;
    final String videoId;
    final String subtitlesId;
    final String language;
    final String name;
    final String subformat;
    /**
     * Named defaultMedia here but isDefault in HlsAlternateMedia, because default is a Java
     * keyword; its getter is getDefaultMedia.
     */
    final boolean defaultMedia;
    final boolean autoselect;
    final boolean forced;
    /**
     * url is the last constructor argument and comes after the three flags, so positional calls
     * must keep that order.
     */
    final String url;

    /**
     * Fifteen positional parameters, including eight strings in a row from identifier to subformat
     * and then three booleans, so swapped arguments of the same type still compile.
     */
    public HlsMediaPlaylistEntry(
        int version,
        HlsMediaPlaylistType type,
        HlsPlaylistType playlistType,
        String identifier,
        String groupId,
        String audioId,
        String videoId,
        String subtitlesId,
        String language,
        String name,
        String subformat,
        boolean defaultMedia,
        boolean autoselect,
        boolean forced,
        String url)
    {
        this.version = version;
        this.type = type;
        this.playlistType = playlistType;
        this.identifier = identifier;
        this.groupId = groupId;
        this.audioId = audioId;
        this.videoId = videoId;
        this.subtitlesId = subtitlesId;
        this.language = language;
        this.name = name;
        this.subformat = subformat;
        this.defaultMedia = defaultMedia;
        this.autoselect = autoselect;
        this.forced = forced;
        this.url = url;
    }

    public int getVersion() {
        return version;
    }

    public HlsMediaPlaylistType getType() {
        return type;
    }

    public HlsPlaylistType getPlaylistType() {
        return playlistType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getAudioId() {
        return audioId;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getSubtitlesId() {
        return subtitlesId;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public String getSubformat() {
        return subformat;
    }

    public boolean getDefaultMedia() {
        return defaultMedia;
    }

    public boolean getAutoselect() {
        return autoselect;
    }

    public boolean getForced() {
        return forced;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Prints all fifteen fields in constructor order, ending with url.
     */
    @Override
    public String toString() {
        return "HlsMediaPlaylistEntry{" +
            "version=" + version + "," +
            "type=" + type + "," +
            "playlistType=" + playlistType + "," +
            "identifier=" + identifier + "," +
            "groupId=" + groupId + "," +
            "audioId=" + audioId + "," +
            "videoId=" + videoId + "," +
            "subtitlesId=" + subtitlesId + "," +
            "language=" + language + "," +
            "name=" + name + "," +
            "subformat=" + subformat + "," +
            "defaultMedia=" + defaultMedia + "," +
            "autoselect=" + autoselect + "," +
            "forced=" + forced + "," +
            "url=" + url +
        "}";
    }
}
