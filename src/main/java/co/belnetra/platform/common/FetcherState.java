/*
 * The four states that FetcherStateDelegate.stateChanged can pass to its callback.
 */
package co.belnetra.platform.common;

public enum FetcherState {
    IDLE,
    BUFFERING,
    READY,
    ERROR;
}
