/*
 * Holds one optional live delay as a boxed Long, set once by the constructor. A null value is
 * stored as given and prints as null in toString.
 */
package co.belnetra.platform.common;

/**
 * Streaming options of a source, holding the live delay.
 * */
public class SetSourceOptionsStreaming {
    final Long liveDelay;
    

    public SetSourceOptionsStreaming(
                Long liveDelay) {
        this.liveDelay = liveDelay;
    }

    public Long getLiveDelay() {
        return liveDelay;
    }

    @Override
    public String toString() {
        return "SetSourceOptionsStreaming{" +
                "liveDelay=" + liveDelay +
                "}";
    }
}
