/*
 * Request verbs; only these four can be expressed.
 */
package co.belnetra.platform.common;

public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE,
}
