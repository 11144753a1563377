/*
 * Log severity levels, listed from errors down to the most detailed trace output.
 */
package co.belnetra.platform.common;

public enum PlayerLogLevel {
    L_ERROR,
    L_WARNING,
    L_INFO,
    L_DEBUG,
    L_TRACE,
}
