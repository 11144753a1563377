/*
 * Playlist kinds, with UNSET kept apart from BASIC, VOD and EVENT.
 */
package co.belnetra.platform.common;

public enum HlsPlaylistType {
    UNSET,
    BASIC,
    VOD,
    EVENT,
}
