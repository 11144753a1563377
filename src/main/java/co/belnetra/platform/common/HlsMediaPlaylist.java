/*
 * Holds one parsed HLS media playlist: its identity and type data, timing values, and its ordered
 * list of HlsMediaSegment. HlsHandler delivers it through both onMediaPlaylist and
 * onSegmentPlaylist, so one class serves both callbacks. Every field is final and set once by the
 * constructor, without checks.
 */
package co.belnetra.platform.common;

import java.util.ArrayList;

/**
 * An HLS media playlist.
 */
public class HlsMediaPlaylist {
    final String url;
    /**
     * Two separate type fields: type uses HlsMediaPlaylistType, which HlsAlternateMedia and
     * HlsMediaPlaylistEntry also use, while playlistType uses HlsPlaylistType.
     */
    final HlsMediaPlaylistType type;
    final HlsPlaylistType playlistType;
    final int version;
    final HlsTimestampMapEntry timestampMap;
    /**
     * An int, unlike the long timing fields around it; the constructor stores it with no range
     * check.
     */
    final int targetDurationInS;
    final long programDateTimeUs;
    final ArrayList<HlsMediaSegment> segments;
    /**
     * Stored as a long beside the segment list; nothing here ties its value to the list's size or
     * order.
     */
    final long mediaSequence;
    /**
     * Stored as passed in; the class does not compute it from the segments.
     */
    final long accumulatedDurationUs;

    public HlsMediaPlaylist(
        String url,
        HlsMediaPlaylistType type,
        HlsPlaylistType playlistType,
        int version,
        HlsTimestampMapEntry timestampMap,
        int targetDurationInS,
        long programDateTimeUs,
        ArrayList<HlsMediaSegment> segments,
        long mediaSequence,
        long accumulatedDurationUs)
    {
        this.url = url;
        this.type = type;
        this.playlistType = playlistType;
        this.version = version;
        this.timestampMap = timestampMap;
        this.targetDurationInS = targetDurationInS;
        this.programDateTimeUs = programDateTimeUs;
        this.segments = segments;
        this.mediaSequence = mediaSequence;
        this.accumulatedDurationUs = accumulatedDurationUs;
    }

    public String getUrl() {
        return url;
    }

    public HlsMediaPlaylistType getType() {
        return type;
    }

    public HlsPlaylistType getPlaylistType() {
        return playlistType;
    }

    public int getVersion() {
        return version;
    }

    public HlsTimestampMapEntry getTimestampMap() {
        return timestampMap;
    }

    public int getTargetDurationInS() {
        return targetDurationInS;
    }

    public long getProgramDateTimeUs() {
        return programDateTimeUs;
    }

    public ArrayList<HlsMediaSegment> getSegments() {
        return segments;
    }

    public long getMediaSequence() {
        return mediaSequence;
    }

    public long getAccumulatedDurationUs() {
        return accumulatedDurationUs;
    }

    /**
     * Segments print through ArrayList.toString and each segment's own toString.
     */
    @Override
    public String toString() {
        return "HlsMediaPlaylist{" +
            "url=" + url + "," +
            "type=" + type + "," +
            "playlistType=" + playlistType + "," +
            "version=" + version + "," +
            "timestampMap=" + timestampMap + "," +
            "targetDurationInS=" + targetDurationInS + "," +
            "programDateTimeUs=" + programDateTimeUs + "," +
            "segments=" + segments + "," +
            "mediaSequence=" + mediaSequence + "," +
            "accumulatedDurationUs=" + accumulatedDurationUs +
        "}";
    }
}
