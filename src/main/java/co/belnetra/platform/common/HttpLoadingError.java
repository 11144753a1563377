/*
 * Failure kinds for onError, with NOERROR beside five failure values.
 */
package co.belnetra.platform.common;

public enum HttpLoadingError {
    NOERROR,
    CANNOT_CONNECT_TO_HOST,
    TIMEOUT,
    JSON_PARSE_FAILED,
    OFFLINE,
    OTHER,
}
