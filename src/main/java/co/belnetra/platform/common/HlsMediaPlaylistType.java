/*
 * Kinds of media-playlist entry, with UNSET apart from the five concrete kinds.
 */
package co.belnetra.platform.common;

public enum HlsMediaPlaylistType {
    UNSET,
    AUDIO,
    VIDEO,
    SUBTITLES,
    CLOSED_CAPTIONS,
    VARIANT,
}
