package co.belnetra.platform.common;

/**
 * Track.type holds one of these. NOT_SUPPORTED covers any track type that is not known or not
 * supported.
 */
public enum TrackType {
    /** The track is a video track. */
    VIDEO,

    /** The track is an audio track. */
    AUDIO,

    /** The track is a subtitle or CEA-608/708 track. */
    TEXT,

    /** The track is reporting timed metadata. */
    DATA,

    /** The track type is not known or not supported. */
    NOT_SUPPORTED
}
