/*
 * Pairs an add method with a remove method for each of five listener kinds. Emsg listeners are
 * also keyed by a schemeIdUri string, which both adding and removing take.
 */
package co.belnetra.platform.common;

public interface PlayerInterfaceListenerManagement {

    void addPlayerStateListener(PlayerStateListener listener);

    void removePlayerStateListener(PlayerStateListener listener);

    void addPlayerErrorListener(PlayerErrorListener listener);

    void removePlayerErrorListener(PlayerErrorListener listener);

    void addPlayerStreamListener(PlayerStreamListener listener);

    void removePlayerStreamListener(PlayerStreamListener listener);

    void addMetadataListener(MetadataListener listener);

    void removeMetadataListener(MetadataListener listener);

    /**
     * The scheme string is part of each emsg registration call. The same listener may appear under
     * different schemes.
     */
    void addEmsgMetadataListener(String schemeIdUri,
            PlayerEmsgListener listener);

    void removeEmsgMetadataListener(String schemeIdUri,
            PlayerEmsgListener listener);
}
