/* Stand-in for the Didomi SDK's error before it is ready (see io/didomi/sdk/Didomi.java). */
package io.didomi.sdk.exceptions;

public class DidomiNotReadyException extends Exception {
    public DidomiNotReadyException() {
        super("Didomi SDK is not ready");
    }
}
