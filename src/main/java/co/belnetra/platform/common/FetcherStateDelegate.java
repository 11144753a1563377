/*
 * Single-method callback that takes a FetcherState value and returns nothing.
 */
package co.belnetra.platform.common;

public interface FetcherStateDelegate {
    void stateChanged(FetcherState state);
}
