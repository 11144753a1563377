/*
 * Contract for a playback back end: support checks a stream, start runs it and reports through a
 * StreamHandler, and stop ends it.
 */
package co.belnetra.platform;

import co.belnetra.platform.common.PlayerError;
import co.belnetra.platform.common.StreamInterface;

interface PlayerProxy {
    boolean support(StreamInterface stream);
    void start(StreamInterface stream, StreamHandler handler);
    void stop();

    public interface StreamHandler {
        void onStream(StreamInterface stream);
        void onError(PlayerError error);
    }
}
