package co.belnetra.platform.common;

/**
 * Serves both as a request, through StreamInterface.setStreamType, and as the result carried in
 * StreamProperties.
 */
public enum StreamType {
    /** Stream type will be detected automatically on player load. */
    AUTODETECT,

    /** Uri is an HTTP live stream. */
    HLS,

    /** Uri is a MPEG-DASH stream. */
    DASH,

    /** Uri is a SMOOTH stream. */
    SMOOTH,

    /** Uri is a Youtube video. */
    YOUTUBE,

    /** Uri is from an unknown source. */
    OTHER
}
