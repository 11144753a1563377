/*
 * Holds the attributes of one media-playlist entry as a fixed record. The constructor assigns all
 * eighteen final fields once, with no checks, and each getter returns its field unchanged. The
 * only way an instance's state can change afterwards is through a mutable Date: one passed into
 * the constructor or one handed out by a getter.
 */
package co.belnetra.platform.common;

import java.util.Date;

public class HlsMediaPlaylistEntryA {

/**
 * Arguments are stored as given with no null or range checks. A null string, a null Long or a
 * negative target duration therefore reaches the getters unchanged.
 */
public HlsMediaPlaylistEntryA(
        final int version,
        final HlsMediaPlaylistType type,
        final HlsPlaylistType playlistType,
        final String identifier,
        final String groupId,
        final String audioId,
        final String videoId,
        final String subtitlesId,
        final String language,
        final String name,
        final String subformat,
        final boolean defaultMedia,
        final boolean autoselect,
        final boolean forced,
        final Long timestampMapMpegts,
        final Date timestampMapLocal,
        final int targetDurationInS,
        final Date programDateTime) {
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
    this.timestampMapMpegts = timestampMapMpegts;
    this.timestampMapLocal = timestampMapLocal;
    this.targetDurationInS = targetDurationInS;
    this.programDateTime = programDateTime;
}

    /**
     * Fields are final and package-private. Classes in co.belnetra.platform.common can read them
     * without the getters, but nothing can reassign them after construction.
     */
    final int version;

    public int getVersion() {
        return this.version;
    }
    final HlsMediaPlaylistType type;

    public HlsMediaPlaylistType getType() {
        return this.type;
    }
    final HlsPlaylistType playlistType;

    public HlsPlaylistType getPlaylistType() {
        return this.playlistType;
    }
    final String identifier;

    public String getIdentifier() {
        return this.identifier;
    }
    final String groupId;

    public String getGroupId() {
        return this.groupId;
    }
    final String audioId;

    public String getAudioId() {
        return this.audioId;
    }
    final String videoId;

    public String getVideoId() {
        return this.videoId;
    }
    final String subtitlesId;

    public String getSubtitlesId() {
        return this.subtitlesId;
    }
    final String language;

    public String getLanguage() {
        return this.language;
    }
    final String name;

    public String getName() {
        return this.name;
    }
    final String subformat;

    public String getSubformat() {
        return this.subformat;
    }
    final boolean defaultMedia;

    public boolean getDefaultMedia() {
        return this.defaultMedia;
    }
    final boolean autoselect;

    public boolean getAutoselect() {
        return this.autoselect;
    }
    final boolean forced;

    public boolean getForced() {
        return this.forced;
    }
    /**
     * Unlike the int and boolean fields, this boxed Long can hold null. Assigning
     * getTimestampMapMpegts() to a primitive long unboxes it and throws NullPointerException in
     * that case.
     */
    final Long timestampMapMpegts;

    public Long getTimestampMapMpegts() {
        return this.timestampMapMpegts;
    }
    /**
     * The Date reference is kept rather than duplicated. Whoever holds it, either the
     * constructor's caller or a getter's caller, can change the time this entry reports.
     */
    final Date timestampMapLocal;

    public Date getTimestampMapLocal() {
        return this.timestampMapLocal;
    }
    final int targetDurationInS;

    public int getTargetDurationInS() {
        return this.targetDurationInS;
    }
    /**
     * Kept by reference like timestampMapLocal, so mutating the returned Date alters this entry
     * too.
     */
    final Date programDateTime;

    public Date getProgramDateTime() {
        return this.programDateTime;
    }

    @Override
    public String toString() {
        // Concatenation prints null references as null, enums by constant name and Dates through
        // Date.toString, with no spaces after commas. For example, version 3, type VIDEO and a
        // null identifier give
        // HlsMediaPlaylistEntryA{version=3,type=VIDEO,playlistType=...,identifier=null,...}.
        return "HlsMediaPlaylistEntryA" + "{"
                + "version=" + this.version
                + "," + "type=" + this.type
                + "," + "playlistType=" + this.playlistType
                + "," + "identifier=" + this.identifier
                + "," + "groupId=" + this.groupId
                + "," + "audioId=" + this.audioId
                + "," + "videoId=" + this.videoId
                + "," + "subtitlesId=" + this.subtitlesId
                + "," + "language=" + this.language
                + "," + "name=" + this.name
                + "," + "subformat=" + this.subformat
                + "," + "defaultMedia=" + this.defaultMedia
                + "," + "autoselect=" + this.autoselect
                + "," + "forced=" + this.forced
                + "," + "timestampMapMpegts=" + this.timestampMapMpegts
                + "," + "timestampMapLocal=" + this.timestampMapLocal
                + "," + "targetDurationInS=" + this.targetDurationInS
                + "," + "programDateTime=" + this.programDateTime
                + "}";
    }
}
