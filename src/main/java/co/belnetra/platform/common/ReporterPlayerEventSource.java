/*
 * Lets a reporter subscribe to a player's events: general event listeners, plus emsg and ID3
 * metadata listeners registered under a name string.
 */
package co.belnetra.platform.common;

public interface ReporterPlayerEventSource {
    void addEventSourceListener(PlayerEventListener listener);

    void removeEventSourceListener(PlayerEventListener listener);

    void addEmsgMetadataListener(String name, PlayerEmsgListener listener);

    void removeEmsgMetadataListener(String name, PlayerEmsgListener listener);

    void addId3MetadataListener(String name, PlayerId3Listener listener);

    void removeId3MetadataListener(String name, PlayerId3Listener listener);
}
