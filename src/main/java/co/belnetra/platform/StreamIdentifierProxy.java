/*
 * Resolves the real type of a Stream whose type is OTHER. support picks out such streams, start
 * copies the stream and hands its uri to a StreamIdentifier, and the identifier answers through
 * the delegate callbacks. streamIdentified fills in the copy and passes it on with onStream, while
 * streamUnknown and error both report UNSUPPORTED_VIDEO_SOURCE. start must run before any
 * callback, because the callbacks use the handler and the copy that start stores.
 */
package co.belnetra.platform;

import androidx.media3.common.util.Log;

import co.belnetra.platform.common.PlayerError;
import co.belnetra.platform.common.StreamIdentifier;
import co.belnetra.platform.common.StreamIdentifierDelegate;
import co.belnetra.platform.common.StreamInterface;
import co.belnetra.platform.common.StreamProperties;
import co.belnetra.platform.common.StreamType;

/**
 * Identify OTHER stream types and fix the Stream type
 */
public class StreamIdentifierProxy implements StreamIdentifierDelegate, PlayerProxy {
    private final String TAG = "StreamIdentifierProxy";

    private final StreamIdentifier identifier;

    private StreamInterface sourceStream;
    private StreamHandler handler;

    /**
     * The identifier is built with this object as its delegate, so its results arrive through
     * streamIdentified, streamUnknown and error below.
     */
    public StreamIdentifierProxy(Player player) {
        this.identifier = StreamIdentifier.factory(this);
    }

    @Override
    public boolean support(StreamInterface sourceStream) {
        if(!(sourceStream instanceof Stream)) {
            Log.e(TAG, "support: sourceStreamToSupport is not a Stream instance");
            throw new RuntimeException("StreamIdentifierProxy support: source stream is not an instance of Stream");
        }
        Stream s = (Stream)sourceStream;
        // A stream with a download id but no uri is declined, because guess would have no uri to
        // work on.
        if( s.getUri() == null && s.getDownloadId() != null ) {
            return false;
        }

        return s.getStreamType() == StreamType.OTHER;
    }

    @Override
    public void start(StreamInterface sourceStream, StreamHandler handler) {
        if(!(sourceStream instanceof Stream)) {
            Log.e(TAG, "support: sourceStream is not a Stream instance");
            throw new RuntimeException("StreamIdentifierProxy support: source stream is not an instance of Stream");
        }
        this.handler = handler;
        // Stream is a mutable object -- ie. our consumer can change content, so we need a copy
        this.sourceStream = new Stream((Stream)sourceStream);
        // The copy has its own scalar fields, but the copy constructor reuses the caller's
        // property and DRM header maps, so those two maps stay shared.
        this.identifier.guess(this.sourceStream.getUri());
    }

    @Override
    public void stop() {
        this.identifier.cancel();
    }

    @Override
    public void streamIdentified(StreamProperties props) {
        if(!(this.sourceStream instanceof Stream)) {
            Log.e(TAG, "support: sourceStream is not a Stream instance");
            throw new RuntimeException("StreamIdentifierProxy support: source stream is not an instance of Stream");
        }
        Log.d(TAG, "support: sourceStream is identified");
        Stream ok = (Stream)this.sourceStream;
        // The identified type always replaces OTHER. Scheme and server are filled only where the
        // caller left them null, so DRM settings the caller supplied win, and setDrmScheme turns a
        // blank scheme into null.
        ok.setStreamType(props.getType());
        if(ok.getDrmScheme() == null) {
            ok.setDrmScheme(props.getScheme());
        }
        if(ok.getDrmServer() == null) {
            ok.setDrmServer(props.getServer());
        }
        handler.onStream(this.sourceStream);
    }

    @Override
    public void streamUnknown() {
        Log.d(TAG, "unable to identify stream");
        handler.onError(PlayerError.UNSUPPORTED_VIDEO_SOURCE);
    }

    @Override
    public void error(String reason) {
        Log.d(TAG, "unable to identify stream: " + reason);
        handler.onError(PlayerError.UNSUPPORTED_VIDEO_SOURCE);
    }
}
