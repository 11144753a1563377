/*
 * Immutable pair of a video width and height stored as shorts, so each lies between -32768 and
 * 32767; getters return them and toString prints both.
 */
package co.belnetra.platform.common;

public class StreamAdaptationFilterVideo {
    final short width;
    final short height;

    public StreamAdaptationFilterVideo(
                short width,
                short height) {
        this.width = width;
        this.height = height;
    }

    public short getWidth() {
        return width;
    }

    public short getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "StreamAdaptationFilterVideo{" +
                "width=" + width +
                ",height=" + height +
                "}";
    }
}
