package tv.cybedex.tucano.feature.chromecast;

/**
 * A screen that lets the user choose the device to cast to.
 */
public interface CastController {
    void showCastDialog();

    /**
     * Sends the asset to the Cast session. No screen in the app loads media on a receiver, so a
     * controller offers the choice of the device again.
     */
    default void startCasting(tv.cybedex.tucano.common.model.AssetItem asset) {
        showCastDialog();
    }
}
