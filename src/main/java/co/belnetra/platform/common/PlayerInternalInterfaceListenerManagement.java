/*
 * Declares add and remove pairs for four listener kinds: stream, metadata, error and state. Each
 * add has a matching remove that takes the same listener type, so a caller can unregister what it
 * registered.
 */
package co.belnetra.platform.common;

public interface PlayerInternalInterfaceListenerManagement {
    // Listeners
    void addPlayerStreamListener(PlayerStreamListener listener);

    void removePlayerStreamListener(PlayerStreamListener listener);

    void addMetadataListener(MetadataListener listener);

    void removeMetadataListener(MetadataListener listener);

    void addPlayerErrorListener(PlayerErrorListener listener);

    void removePlayerErrorListener(PlayerErrorListener listener);

    void addPlayerStateListener(PlayerStateListener listener);

    void removePlayerStateListener(PlayerStateListener listener);
}
