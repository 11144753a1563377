/*
 * Receives an error code, or a detailed code paired with a second integer.
 */
package co.belnetra.platform.common;

public interface PlayerErrorListener {

    void onError(int playerError);

    void onDetailedError(int detailedError,
            int verimatrixError);
}
