package co.belnetra.platform;

/**
 * Plays the ads of a stream's "ad-tag-url" before its content, and follows the player's
 * lifecycle.
 */
public interface AdsPlayer {
    /**
     * Returns true when the ads player takes over playback for this ad tag.
     */
    boolean play(String adTagUrl);

    void pause();

    void resume();

    void stop();
}
