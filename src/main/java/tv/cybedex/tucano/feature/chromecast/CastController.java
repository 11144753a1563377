package tv.cybedex.tucano.feature.chromecast;

/**
 * A screen that lets the user choose the device to cast to.
 */
public interface CastController {
    void showCastDialog();
}
