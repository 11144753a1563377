/*
 * Options for setting a source: autoplay, an origin string, a player implementation id, and ABR
 * and streaming sub-options.
 */
package co.belnetra.platform.common;

public class SetSourceOptions {

    /**
     * autoplay and playerImplementationId use the boxed Boolean and Long types, so each may also
     * be null. A caller that unboxes them must handle null or get a NullPointerException.
     */
    final Boolean autoplay;
    final String origin;
    final Long playerImplementationId;
    final SetSourceOptionsAbr abr;
    final SetSourceOptionsStreaming streaming;

    public SetSourceOptions(Boolean autoplay,
                            String origin,
                            Long playerImplementationId,
                            SetSourceOptionsAbr abr,
                            SetSourceOptionsStreaming streaming) {
        this.autoplay = autoplay;
        this.origin = origin;
        this.playerImplementationId = playerImplementationId;
        this.abr = abr;
        this.streaming = streaming;
    }

    public Boolean getAutoplay() {
        return autoplay;
    }

    public String getOrigin() {
        return origin;
    }

    public Long getPlayerImplementationId() {
        return playerImplementationId;
    }

    public SetSourceOptionsAbr getAbr() {
        return abr;
    }

    public SetSourceOptionsStreaming getStreaming() {
        return streaming;
    }

    @Override
    public String toString() {
        // abr and streaming print through their own toString, and a null one prints as null.
        return "SetSourceOptions{"
                + "autoplay=" + autoplay
                + ",origin=" + origin
                + ",playerImplementationId=" + playerImplementationId
                + ",abr=" + abr
                + ",streaming=" + streaming
                + "}";
    }
}
