/*
 * Immutable holder of one bitmap subtitle: the image bytes, the rectangle it is placed in as x, y,
 * width and height, and its begin and end times as longs. The byte array is kept as passed, so the
 * caller and this object share it.
 */
package co.belnetra.platform.common;

public class SmptettSubtitle {
    final byte[] bitmap;
    final float x;
    final float y;
    final float width;
    final float height;
    final long beginUs;
    final long endUs;

    public SmptettSubtitle(
                byte[] bitmap,
                float x,
                float y,
                float width,
                float height,
                long beginUs,
                long endUs) {
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.beginUs = beginUs;
        this.endUs = endUs;
    }

    public byte[] getBitmap() {
        return bitmap;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public long getBeginUs() {
        return beginUs;
    }

    public long getEndUs() {
        return endUs;
    }

    /**
     * The bitmap is left out, so only the placement and the times are printed.
     */
    @Override
    public String toString() {
        return "SmptettSubtitle{" +
                "x=" + x +
                ",y=" + y +
                ",width=" + width +
                ",height=" + height +
                ",beginUs=" + beginUs +
                ",endUs=" + endUs +
                "}";
    }
}
