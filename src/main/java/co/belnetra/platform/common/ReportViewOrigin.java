/*
 * Where a reported view started from, with UNKNOWN available when the origin is not known.
 */
package co.belnetra.platform.common;

public enum ReportViewOrigin {
    PLAYER,
    LIVE,
    VOD,
    CATCHUP,
    EPG,
    UNKNOWN
}
