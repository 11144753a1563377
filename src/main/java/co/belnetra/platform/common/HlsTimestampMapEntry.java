/*
 * Pairs a pts value with a local value as two primitive longs, so neither can be null. toString
 * prints them as, for example, HlsTimestampMapEntry{pts=90000,local=1000}.
 */
package co.belnetra.platform.common;

public class HlsTimestampMapEntry {

public HlsTimestampMapEntry(
        final long pts,
        final long local) {
    this.pts = pts;
    this.local = local;
}

    final long pts;

    public long getPts() {
        return this.pts;
    }
    final long local;

    public long getLocal() {
        return this.local;
    }

    @Override
    public String toString() {
        return "HlsTimestampMapEntry" + "{"
                + "pts=" + this.pts
                + "," + "local=" + this.local
                + "}";
    }
}
